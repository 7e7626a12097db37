/*
 * Robolectric tests for local data: the week and month bounds from DateUtils, paged and filtered
 * scan queries in DBManager, person rows, and database upgrades from older versions. Each test
 * builds its data through DBManager on the test application and checks results by record id.
 */
package com.zaltezo.tobacco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltezo.bean.News;
import com.zaltezo.db.DBManager;
import com.zaltezo.db.Person;
import com.zaltezo.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 本地数据：日期区间、扫描记录的分页查询、person记录、数据库升级
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	/** 一周从星期一到星期日，星期日属于它前面的星期一那一周；月末按月份和闰年 */
	@Test
	public void dateBounds() throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Each row holds an input date, the expected Monday and the expected Sunday. The inputs
		// are a Wednesday, a Sunday and a Monday of one week, and a Thursday whose week runs into
		// the next year.
		String[][] weeks = { { "2026-12-16", "2026-12-14", "2026-12-20" }, { "2026-12-20", "2026-12-14", "2026-12-20" },
				{ "2026-12-14", "2026-12-14", "2026-12-20" }, { "2026-12-31", "2026-12-28", "2027-01-03" } };
		for (String[] w : weeks) {
			assertEquals(w[1], DateUtils.formatDate(DateUtils.getWeekFirstDate(df.parse(w[0]))));
			assertEquals(w[2], DateUtils.formatDate(DateUtils.getWeekLastDate(df.parse(w[0]))));
		}
		assertEquals("2024-02-01", DateUtils.formatDate(DateUtils.getMonthFirstDate(df.parse("2024-02-10"))));
		assertEquals("2024-02-29", DateUtils.formatDate(DateUtils.getMonthLastDate(df.parse("2024-02-10"))));
		assertEquals("2026-12-31", DateUtils.formatDate(DateUtils.getMonthLastDate(df.parse("2026-12-16"))));

		assertTrue(DateUtils.isToday(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		// Yesterday's date with a late time must not count as today, since only the date part is
		// compared.
		assertFalse(DateUtils.isToday(DateUtils.formatDate(shift(new Date(), -1)) + " 23:59:59"));
	}

	/** 分页的偏移、排序，上传状态和本日、本周、本月的筛选 */
	@Test
	public void pagedQuery() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 25; i++) {
			// Record i gets id p<i>, a customer letter counting down from Z, a bar_time at second
			// i, and a last argument that alternates 0 and 1.
			db.add(MainJobsTest.news("p" + i, "客户" + (char) ('Z' - i), String.format("2001-01-01 08:00:%02d", i),
					i % 2));
		}
		// Page 1 with size 10 skips the first ten rows, so under sel3 1 the list starts at p10.
		assertEquals(ids("p10", "p11", "p12"), ids(db.queryNews(1, 10, 0, 0, 1).subList(0, 3)));
		// 25 rows in pages of 10 leave 5 on page 2.
		assertEquals(5, db.queryNews(2, 10, 0, 0, 0).size());
		// sel2 1 must keep only even-numbered records and sel2 2 only odd ones, each in the order
		// that its sel3 gives.
		assertEquals(ids("p24", "p22"), ids(db.queryNews(0, 2, 0, 1, 3)));
		assertEquals(ids("p1", "p3"), ids(db.queryNews(0, 2, 0, 2, 2)));

		Date now = new Date();
		// The first and last days of the current week and month must fall inside their range. The
		// day before and the day after each range must fall outside it. Index 8 is now itself.
		Date[] days = { DateUtils.getWeekFirstDate(now), DateUtils.getWeekLastDate(now),
				shift(DateUtils.getWeekFirstDate(now), -1), shift(DateUtils.getWeekLastDate(now), 1),
				DateUtils.getMonthFirstDate(now), DateUtils.getMonthLastDate(now),
				shift(DateUtils.getMonthFirstDate(now), -1), shift(DateUtils.getMonthLastDate(now), 1), now };
		List<String> today = new ArrayList<String>();
		for (int i = 0; i < days.length; i++) {
			db.add(MainJobsTest.news("d" + i, "日", DateUtils.formatDate(days[i]) + " 12:00:00", 0));
			// A boundary day such as a Monday can also be today, so the expected today set is
			// computed rather than fixed.
			if (DateUtils.formatDate(days[i]).equals(DateUtils.formatDate(now))) {
				today.add("d" + i);
			}
		}
		List<String> week = ids(db.queryNews(0, 100, 2, 0, 0));
		List<String> month = ids(db.queryNews(0, 100, 3, 0, 0));
		assertTrue(week.containsAll(ids("d0", "d1", "d8")) && !week.contains("d2") && !week.contains("d3"));
		assertTrue(month.containsAll(ids("d4", "d5", "d8")) && !month.contains("d6") && !month.contains("d7"));
		assertEquals(new HashSet<String>(today), new HashSet<String>(ids(db.queryNews(0, 100, 1, 0, 0))));
	}

	/** person记录的增加、按姓名改年龄、按年龄删除、全部删除 */
	@Test
	public void persons() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.add(java.util.Arrays.asList(person("张三", 20), person("李四", 30), person("王五", 40)));
		assertEquals(3, db.query().size());
		db.updateAge(person("张三", 50));
		// The name is empty, so removal goes by age alone: both the 40 row and 张三, now 50, must
		// go, leaving only 李四 at 30.
		db.deleteOldPerson(person("", 40));
		List<Person> left = db.query();
		assertEquals(1, left.size());
		assertEquals("李四", left.get(0).name);
		assertEquals(30, left.get(0).age);
		db.deleteAll();
		assertEquals(0, db.query().size());
	}

	/** 新库为版本4；版本1升级时丢弃记录，版本2、3保留记录，都加上init_cust_loc */
	@Test
	public void upgrade() {
		Context app = RuntimeEnvironment.getApplication();
		new DBManager(app).closeDB();
		assertEquals(4, SQLiteDatabase.openDatabase(app.getDatabasePath("tobacco.db").getPath(), null, 0).getVersion());
		for (int version = 1; version <= 3; version++) {
			// Each pass starts from a deleted file. It writes an old-style table without
			// init_cust_loc and one record at version 1, 2 or 3, so opening DBManager runs the
			// upgrade from that version.
			app.deleteDatabase("tobacco.db");
			SQLiteDatabase old = app.openOrCreateDatabase("tobacco.db", 0, null);
			old.execSQL("CREATE TABLE bar_records(_id TEXT PRIMARY KEY, imsi TEXT, login_name TEXT, provider TEXT,"
					+ " lat NUMERIC, lng NUMERIC, bar_time TEXT, bar_cnt TEXT, cust_code TEXT, cust_name TEXT,"
					+ " up_status INTEGER, up_time TEXT, lic_num TEXT, legal_person TEXT, busi_tel TEXT,"
					+ " busi_addr TEXT, busi_yt TEXT, active_date TEXT, id_num TEXT)");
			old.execSQL("INSERT INTO bar_records(_id, bar_time, up_status) VALUES('old', '2001-01-01 08:00:00', 0)");
			old.setVersion(version);
			old.close();
			DBManager db = new DBManager(app);
			List<News> kept = db.queryNews(0);
			assertEquals(version == 1 ? 0 : 1, kept.size());
			db.add(MainJobsTest.news("new", "A", "2001-01-02 08:00:00", 1));
			assertEquals(null, db.queryNews(1).get(0).getInit_cust_loc());
			db.closeDB();
		}
	}

	private static Person person(String name, int age) {
		Person person = new Person();
		person.name = name;
		person.age = age;
		return person;
	}

	/**
	 * Calendar.add rolls over month and year ends, e.g. one day before a month's first day is the
	 * previous month's last.
	 */
	private static Date shift(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, days);
		return c.getTime();
	}

	private static List<String> ids(String... ids) {
		return java.util.Arrays.asList(ids);
	}

	private static List<String> ids(List<News> list) {
		List<String> ids = new ArrayList<String>();
		for (News news : list) {
			ids.add(news.get_id());
		}
		return ids;
	}
}
