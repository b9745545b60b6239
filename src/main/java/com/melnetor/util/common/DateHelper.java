/*
 * Static helpers that give the difference between two dates in whole days or minutes, and format
 * the current time.
 */
package com.melnetor.util.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期处理帮助类
 *
 */
public class DateHelper {

	/** 两个时间相差的天数（a减b） */
	public static int getDaysDiff(Date a, Date b) {
		// Integer division truncates toward zero, so 36 hours gives 1 and minus 36 hours gives -1.
		return (int) ((a.getTime() - b.getTime()) / (24 * 60 * 60 * 1000L));
	}

	/** 两个时间相差的分钟数（a减b） */
	public static int getMinutesDiff(Date a, Date b) {
		return (int) ((a.getTime() - b.getTime()) / (60 * 1000L));
	}

	/** 按格式取得当前时间 */
	public static String getToday(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
