/*
 * Creates and migrates the SQLite file tobacco.db through the SQLiteOpenHelper callbacks. onCreate
 * builds the person and bar_records tables on a fresh install, and onUpgrade brings older files to
 * the same bar_records layout, so a new column has to be added in both places.
 */
package com.zaltezo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * 是SQL实现的一个Helper,主要用于数据库的创建和数据库版本的管理
 * */
public class DBHelper extends SQLiteOpenHelper{
    
	//数据库名
	private static final String DATABASE_NAME = "tobacco.db";
	//数据库版本
	private static final int DATABASE_VERSION = 4;
	
	/**
	 * The platform compares DATABASE_VERSION with the version stored in the file on open and calls
	 * onCreate or onUpgrade; a null factory keeps the default cursors.
	 */
	public DBHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION); 
	}

	/**
	 * Runs only when the file has no tables yet, so it must yield the full version-4 schema,
	 * init_cust_loc included.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {		
		/*1.person表及其字段*/		
		db.execSQL("CREATE TABLE IF NOT EXISTS person"+
							"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+					
							"name VARCHAR, "+
							"age INTEGER, "+							
							"info TEXT"+
							")");
		
		/*2 bar_records表及其字段*/
		db.execSQL("CREATE TABLE IF NOT EXISTS bar_records" 
						+"(_id TEXT PRIMARY KEY,"
						+"imsi TEXT,"+
						"login_name TEXT,"
						+"provider TEXT,"
						+"lat NUMERIC,"
						+"lng NUMERIC,"
						+"bar_time TEXT,"
						+"bar_cnt TEXT,"
						+"cust_code TEXT,"
						+"cust_name TEXT,"
						+"up_status INTEGER,"
						+"up_time TEXT,"
						+"lic_num TEXT,"//许可证号
						+"legal_person TEXT,"//法人姓名
						+"busi_tel TEXT,"//联系电话
						+"busi_addr TEXT,"//商家地址
						+"busi_yt TEXT,"//经营性质
						+"active_date TEXT,"
						+"id_num TEXT,"//身份证号
						+"init_cust_loc TEXT"
						+")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/*数据库升级*/
		
		if(oldVersion==1){//版本1升级到版本2
			// Upgrading from version 1 rebuilds the table and discards its rows. The rebuild
			// leaves out init_cust_loc because the block below adds it, and including it here
			// would make that ALTER fail on a duplicate column.
			db.execSQL("DROP TABLE bar_records");
			db.execSQL("CREATE TABLE IF NOT EXISTS bar_records" 
					+"(_id TEXT PRIMARY KEY,"
					+"imsi TEXT,"+
					"login_name TEXT,"
					+"provider TEXT,"
					+"lat NUMERIC,"
					+"lng NUMERIC,"
					+"bar_time TEXT,"
					+"bar_cnt TEXT,"
					+"cust_code TEXT,"
					+"cust_name TEXT,"
					+"up_status INTEGER,"
					+"up_time TEXT,"
					+"lic_num TEXT,"//许可证号
					+"legal_person TEXT,"//法人姓名
					+"busi_tel TEXT,"//联系电话
					+"busi_addr TEXT,"//商家地址
					+"busi_yt TEXT,"//经营性质
					+"active_date TEXT,"
					+"id_num TEXT"//身份证号		
					+")");
		}		
		// Versions 2 and 3 lack only init_cust_loc, and version 1 arrives here after the rebuild,
		// so every path ends at the onCreate layout.
		if(oldVersion==1||oldVersion==2||oldVersion==3){//版本1~3升级到版本4
			db.execSQL("ALTER TABLE bar_records ADD COLUMN init_cust_loc TEXT");
		}
			
	}

}
