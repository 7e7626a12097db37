/*
 * Wraps one writable SQLite handle from DBHelper and offers insert, update, delete and query calls
 * on the person and bar_records tables. bar_records rows are copied to and from News objects
 * column by column, and person rows to Person objects. Inserts run in transactions, and the paged
 * queryNews builds its SQL from fixed fragments chosen by index. All methods share the handle
 * until closeDB closes it.
 */
package com.zaltezo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaltezo.bean.News;
import com.zaltezo.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 是 SQL 的一个帮助的类,用于对数据库表person表和bar_records表的操作
 * */


public class DBManager {
    
	private DBHelper helper;
	/**
	 * Opened once in the constructor; every method below goes through it, so closeDB must be the
	 * last call.
	 */
	private SQLiteDatabase db;
	
	public DBManager(Context context){
		helper = new DBHelper(context);
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);
		// 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
	}
	
	/*1 add persons*/
	 public void add(List<Person> persons){
		 //采用事务处理,确保数据完整性		 
	  db.beginTransaction();  //开始事务
	  try {					  
		  for (Person person : persons) {				  
				  // A null _id lets AUTOINCREMENT assign the key. If any insert throws,
				  // setTransactionSuccessful is skipped and endTransaction rolls back the whole
				  // batch, so either all persons are stored or none.
				  db.execSQL("INSERT INTO person VALUES(null, ?, ?, ?)", 
				  			 new Object[]{person.name, person.age, person.info});				  
		}		  
		  db.setTransactionSuccessful();  //设置事务的标志为True
	  }finally{
		  db.endTransaction();    //结束事务
	  }
	}
	 
	/*1 add bar_records*/
	 public void add(News news){
		 //采用事务处理,确保数据完整性		 
	 	db.beginTransaction();  //开始事务
		  try {					  					
					  // Values follow this explicit column list, not the table order, so
					  // login_name comes before imsi here. _id comes from the caller and is the
					  // primary key, so a repeated _id makes execSQL throw and the transaction
					  // roll back.
					  db.execSQL("INSERT INTO bar_records(_id,login_name,imsi,provider,lat,lng,bar_time,"
					  +"bar_cnt,cust_code,cust_name,up_status,up_time,lic_num,legal_person,busi_tel,busi_addr,"
					  +"busi_yt,active_date,id_num,init_cust_loc"+")"
					  +" VALUES(?, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
					  			 new Object[]{
					  				news.get_id(),news.getLogin_name(),news.getImsi(),news.getProvider(),
					  				news.getLat(),news.getLng(),news.getBar_time(),news.getBar_cnt(),
					  				news.getCust_code(),news.getCust_name(),news.getUp_status(),news.getUp_time(),
					  				news.getLic_num(),news.getLegal_person(),news.getBusi_tel(),news.getBusi_addr(),
					  				news.getBusi_yt(),news.getActive_date(),news.getId_num(),news.getInit_cust_loc()
					  			 });				  				  
			 db.setTransactionSuccessful();  //设置事务的标志为True
		  }finally{
			  db.endTransaction();    //结束事务
		  }
		}
	 
	/*更新news*/
	public void updateNews(String _id,int up_status,String up_time){
		ContentValues cv = new ContentValues();
		cv.put("up_status", up_status);
		cv.put("up_time", up_time);				
		// Changes only the upload fields of the row with this _id; if no row matches, nothing
		// changes.
		db.update("bar_records", cv, "_id = ?", new String[]{_id});
	} 
	/*删除news*/
	public void deleteNews(String _id){
		db.delete("bar_records", "_id = ?", new String[]{_id});
	}
	
	/*2 update person's age*/
	public void updateAge(Person person){
		ContentValues cv = new ContentValues();
		cv.put("age", person.age);
		// Matches on name, so every person row with that name receives the new age.
		db.update("person", cv, "name = ?", new String[]{person.name});
	}
	
	/*3 根据年龄删除person记录*/
	public void deleteOldPerson(Person person){
		// Deletes every person at or above the given age; for example, age 60 removes rows aged
		// 60, 61 and older.
		db.delete("person", "age >= ?", new String[]{String.valueOf(person.age)});
	}
	
	/*删除所有person记录*/
	public void deleteAll(){
		db.delete("person", "", null);
	}
	
	/*4 query all persons, return list*/
	public List<Person> query(){
		ArrayList<Person> persons = new ArrayList<Person>();
		// Reuses the unfiltered person cursor, which is closed below once all rows are copied.
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			Person person = new Person();
			person._id = c.getInt(c.getColumnIndex("_id"));//索引
			person.name = c.getString(c.getColumnIndex("name"));
			person.age = c.getInt(c.getColumnIndex("age"));
			person.info = c.getString(c.getColumnIndex("info"));			
			persons.add(person);
		}
		c.close();
		return persons;
	}
	/*4 0 按上传状态查询*/
	public List<News> queryNews(int up_status){
		ArrayList<News> newsList = new ArrayList<News>();
		// Keeps only rows whose up_status equals the argument exactly; the query sets no order.
		Cursor c = db.rawQuery("SELECT * FROM bar_records where up_status=?", new String[]{String.valueOf(up_status)});		 
		while (c.moveToNext()) {
			News news = new News();
			news.set_id(c.getString(c.getColumnIndex("_id")));
			news.setLogin_name(c.getString(c.getColumnIndex("login_name")));
			news.setImsi(c.getString(c.getColumnIndex("imsi")));
			news.setProvider(c.getString(c.getColumnIndex("provider")));
			news.setLat(c.getDouble(c.getColumnIndex("lat")));
			news.setLng(c.getDouble(c.getColumnIndex("lng")));
			news.setBar_time(c.getString(c.getColumnIndex("bar_time")));
			news.setBar_cnt(c.getString(c.getColumnIndex("bar_cnt")));
			news.setCust_code(c.getString(c.getColumnIndex("cust_code")));
			news.setCust_name(c.getString(c.getColumnIndex("cust_name")));
			news.setUp_status(c.getInt(c.getColumnIndex("up_status")));
			news.setUp_time(c.getString(c.getColumnIndex("up_time")));
			
			news.setLic_num(c.getString(c.getColumnIndex("lic_num")));
			news.setLegal_person(c.getString(c.getColumnIndex("legal_person")));
			news.setBusi_tel(c.getString(c.getColumnIndex("busi_tel")));
			news.setBusi_addr(c.getString(c.getColumnIndex("busi_addr")));
			news.setBusi_yt(c.getString(c.getColumnIndex("busi_yt")));
			news.setActive_date(c.getString(c.getColumnIndex("active_date")));
			news.setId_num(c.getString(c.getColumnIndex("id_num")));
			// init_cust_loc exists after both onCreate and every upgrade path, so this lookup
			// finds it in either case.
			news.setInit_cust_loc(c.getString(c.getColumnIndex("init_cust_loc")));
		    
			newsList.add(news);
		}
		c.close();
		return newsList;
	}
	/*
	 * @param pageNum 查询页数
	 * @param pageSize 查询页面大小
	 * @param selDate 时间查询头
	 * @param selStatus 上传状态
	 * @param selSort 排序方式
	 * */
	public List<News> queryNews(int pageNum,int pageSize,int selDate,int selStatus,int selSort){
		// The pageIndex log shows the row offset, not the page number.
		Log.e("pageIndex", (pageNum*pageSize)+"");
		Log.e("pageSize", pageSize+"");
		ArrayList<News> newsList = new ArrayList<News>();
		/*sql equip start*/		
		/*时间 begin*/
		Date now = new Date();
        // The week and month bounds are formatted the same way as todayStr, so the between tests
        // below compare plain strings.
        String todayStr = DateUtils.formatDate(now);
        String firstWeekDay = DateUtils.formatDate(DateUtils.getWeekFirstDate(now));
        String lastWeekDay = DateUtils.formatDate(DateUtils.getWeekLastDate(now));
        String firstMonthDay = DateUtils.formatDate(DateUtils.getMonthFirstDate(now));
        String lastMonthDay = DateUtils.formatDate(DateUtils.getMonthLastDate(now));
       
        // Date index 0 adds no filter, 1 keeps today, 2 the current week, 3 the current month.
        // Each test uses the first ten characters of bar_time, because SQLite substr with start 0
        // returns one fewer than the length, so bar_time must begin with a date in formatDate's
        // form. Status 1 keeps up_status other than 1 and status 2 keeps up_status 1. Even sort
        // indexes sort descending and odd ones ascending, by bar_time, cust_name, then busi_yt.
        String[] timeSels={"",
		        		  " and substr(bar_time,0,11)='"
		                   +todayStr
		                   +"' ",
        				  " and substr(bar_time,0,11) between '"
		                   +firstWeekDay
		                   +"' and '"
		                   +lastWeekDay
		                   +"' ",
        				   " and substr(bar_time,0,11) between '"
		                   +firstMonthDay
		                   +"' and '"
		                   +lastMonthDay
		                   +"' "
						   };
       /*时间 end*/
       /*上传状态*/
       String[] upStatusSels={"",
    		   " and up_status<>1  ",
    		   " and up_status=1 "
    		   };
      /*排序方式*/
      String[] sortSels={
    		  " order by bar_time desc ",
    		  " order by bar_time ",
    		  " order by cust_name desc ",
    		  " order by cust_name ",
    		  " order by busi_yt desc",
    		  " order by busi_yt "
    		  };       
		/*sql equip end*/
       String sql="SELECT * FROM bar_records where 1=1 "; 
       // selDate must be 0 to 3, selStatus 0 to 2 and selSort 0 to 5, or the array access throws.
       // "where 1=1" lets every fragment begin with " and". With selStatus 1 or 2, a row whose
       // up_status is null matches neither filter.
       sql+=(timeSels[selDate]+" "+upStatusSels[selStatus]+" "+sortSels[selSort]);
       Log.e("sql", sql);
		// pageNum counts from zero: pageNum 2 with pageSize 10 gives limit 20,10, which skips 20
		// rows and returns rows 21 to 30 of the sorted result.
		Cursor c = db.rawQuery(sql+" limit ?,?", new String[]{String.valueOf(pageNum*pageSize),String.valueOf(pageSize)});		 
		while (c.moveToNext()) {
			News news = new News();
			news.set_id(c.getString(c.getColumnIndex("_id")));
			news.setLogin_name(c.getString(c.getColumnIndex("login_name")));
			news.setImsi(c.getString(c.getColumnIndex("imsi")));
			news.setProvider(c.getString(c.getColumnIndex("provider")));
			news.setLat(c.getDouble(c.getColumnIndex("lat")));
			news.setLng(c.getDouble(c.getColumnIndex("lng")));
			news.setBar_time(c.getString(c.getColumnIndex("bar_time")));
			news.setBar_cnt(c.getString(c.getColumnIndex("bar_cnt")));
			news.setCust_code(c.getString(c.getColumnIndex("cust_code")));
			news.setCust_name(c.getString(c.getColumnIndex("cust_name")));
			news.setUp_status(c.getInt(c.getColumnIndex("up_status")));
			news.setUp_time(c.getString(c.getColumnIndex("up_time")));
			
			news.setLic_num(c.getString(c.getColumnIndex("lic_num")));
			news.setLegal_person(c.getString(c.getColumnIndex("legal_person")));
			news.setBusi_tel(c.getString(c.getColumnIndex("busi_tel")));
			news.setBusi_addr(c.getString(c.getColumnIndex("busi_addr")));
			news.setBusi_yt(c.getString(c.getColumnIndex("busi_yt")));
			news.setActive_date(c.getString(c.getColumnIndex("active_date")));
			news.setId_num(c.getString(c.getColumnIndex("id_num")));
			news.setInit_cust_loc(c.getString(c.getColumnIndex("init_cust_loc")));
		    
			newsList.add(news);
		}
		c.close();
		Log.e("newsList size", newsList.size()+"");
		return newsList;
	}
	
	
	/*4 1 query person's Cursor*/
	public Cursor queryTheCursor(){
		// The caller owns the returned cursor and must close it.
		return db.rawQuery("SELECT * FROM person", null);
	}
	
    /*5 close database*/
	public void closeDB(){
		// After this the shared handle is closed, and no other method of this instance can reach
		// the database.
		db.close();
	}
}
