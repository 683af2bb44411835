package com.dorlerix.util;

/**
 * 日志工厂
 */
public class LogFactory {

	public static CommonLog createLog() {
		return new CommonLog();
	}
}
