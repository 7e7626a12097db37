/*
 * Date helpers that use the default calendar and time zone; the week and month bounds keep the
 * input's time of day and only move the date.
 */
package com.zaltezo.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：一周从星期一到星期日
 */
public class DateUtils {

	/** yyyy-MM-dd */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 是否今天，如"2013-05-20 10:30:00"
	 */
	public static boolean isToday(String sdate) {
		if (sdate == null || sdate.length() < 10) {
			return false;
		}
		// Compares only the first ten characters with today's date, so the time part is ignored.
		return formatDate(new Date()).equals(sdate.substring(0, 10));
	}

	public static Date getWeekFirstDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// 星期日算作一周的最后一天
		int day = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DATE, -day);
		return c.getTime();
	}

	public static Date getWeekLastDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(getWeekFirstDate(date));
		c.add(Calendar.DATE, 6);
		return c.getTime();
	}

	public static Date getMonthFirstDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	public static Date getMonthLastDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// getActualMaximum follows the month and leap years, e.g. 29 for February 2024.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return c.getTime();
	}
}
