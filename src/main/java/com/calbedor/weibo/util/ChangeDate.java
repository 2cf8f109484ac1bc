/*
 * Moves a yyyy.MM.dd date one day back or forward: the text is parsed into a Calendar, the day is
 * shifted, and the result is formatted the same way; unparsable text comes back unchanged.
 */
package com.calbedor.weibo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期格式为 yyyy.MM.dd 的前一天、后一天
 */
public class ChangeDate {

	public static String preDay(String date) {
		return addDays(date, -1);
	}

	public static String nextDay(String date) {
		return addDays(date, 1);
	}

	private static String addDays(String date, int days) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
		// Calendar rolls over month and year ends, so the first day of a month minus one gives the
		// last day of the previous month.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return format.format(calendar.getTime());
	}
}
