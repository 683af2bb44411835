package com.dorlerix.util;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 是否为null或空字符串 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 列表是否为null或没有元素 */
	public static boolean isEmptyList(List<?> list) {
		return list == null || list.isEmpty();
	}

	/** 是否为11位手机号 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** 补足两位, 如 5 -> "05" */
	public static String toTwoNum(int num) {
		return num < 10 && num >= 0 ? "0" + num : String.valueOf(num);
	}
}
