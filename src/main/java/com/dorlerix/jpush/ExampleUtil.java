/*
 * Holds a single static helper; trimming makes a string of only spaces count as empty.
 */
package com.dorlerix.jpush;

/**
 * 推送相关工具
 */
public class ExampleUtil {

	/** 是否为null或只有空白 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
