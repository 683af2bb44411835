package com.dorlerix.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具类, 格式 yyyy-MM-dd
 */
public class DateUtil {

	/** 今天 */
	public static String getToday() {
		return getAddToday(0);
	}

	/** 今天加days天 */
	public static String getAddToday(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
	}
}
