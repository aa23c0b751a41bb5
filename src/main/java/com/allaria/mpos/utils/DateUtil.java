/*
 * Static helpers that turn date strings into other date-string formats, compute month-boundary
 * Date values and build a Chinese-style label for today. getFormat hands out one shared
 * yyyyMMddHHmmss formatter, which toDateStr(String, String) also uses for parsing; every other
 * method creates its own SimpleDateFormat per call.
 */
package com.allaria.mpos.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {
	static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	public static SimpleDateFormat getFormat() {
		return simpleDateFormat;

	}
	/**
	 * Parses sourcestr with fromformat and prints the result with toformat; a parse failure prints
	 * the stack trace and returns "" instead of throwing.
	 */
	public static String formatDateStr(String fromformat, String toformat,
			String sourcestr) {
		SimpleDateFormat fromDateFormat = new SimpleDateFormat(fromformat);
		try {
			Date date = fromDateFormat.parse(sourcestr);
			SimpleDateFormat toDateFormat = new SimpleDateFormat(toformat);
			return toDateFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 获取三个月前所在月份的第一天 */
	public static Date getFirstDayOfCurMonth() {
		// The calendar starts at the current time, so the result keeps today's time of day.
		java.util.Calendar calendar = new GregorianCalendar();
		// 获取第一天
		calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);// 设置为1号,当前日期既为本月第一天

		// 当前月份减去3个月
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 3);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		return calendar.getTime();
	}

	/** 获取当前月份的最后一天 */
	public static Date getLastDayOfCurMonth() {
		// Day 1 is set first so the roll below starts from the month's first day.
		GregorianCalendar endCal = new GregorianCalendar();
		// 获取最后一天
		endCal.set(Calendar.DAY_OF_MONTH, 1);
		// roll wraps within the month and never changes the month or year, so going back one day
		// from day 1 lands on the month's last day (30 in April). The time of day is kept.
		endCal.roll(java.util.Calendar.DAY_OF_MONTH, -1);
		return endCal.getTime();
	}


	public static String toDateStr(Date date, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(date);
	}

	public static String toDateStr(String dateStr, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		try {
			// The input must match the shared yyyyMMddHHmmss pattern; only the output uses the
			// caller's format. Any exception yields "".
			Date date = getFormat().parse(dateStr);
			return dateFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String taDay() {
		Calendar calendar = Calendar.getInstance();
		String weekday = null;
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so after subtracting 1 Sunday becomes
		// 0 and maps to 七, and Monday becomes 1 and maps to 一.
		switch (calendar.get(Calendar.DAY_OF_WEEK) - 1) {
		case 1:
			weekday = "一";
			break;
		case 2 :
			weekday = "二";
			break;
		case 3 :
			weekday = "三";
			break;
		case 4 :
			weekday = "四";
			break;
		case 5 :
			weekday = "五";
			break;
		case 6 :
			weekday = "六";
			break;
		case 0 :
		case 7 :
			weekday = "七";
			break;

		default :
			break;
		}
		String result = calendar.get(Calendar.YEAR) + "年"
				+ (calendar.get(Calendar.MONTH) + 1) + "月"
				+ calendar.get(Calendar.DAY_OF_MONTH) + "日 " + "星期"
				+ weekday;
		return result;
	}
	public static String dayFormay(String day){
		// Expects a yyyyMMddHHmmss string and returns "yyyy-MM-dd  HH:mm:ss" with two spaces. The
		// seconds take everything from index 12 to the end, and input shorter than 12 characters
		// throws StringIndexOutOfBoundsException.
		String result=day.substring(0,4);
		result+="-"+day.substring(4, 6)+"-"+day.substring(6, 8);
		result+="  "+day.substring(8, 10)+":"+day.substring(10, 12)+":"+day.substring(12,day.length());
		return result;
		
	}
}
