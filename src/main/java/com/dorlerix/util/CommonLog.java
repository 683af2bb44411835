/*
 * Wraps android Log with a minimum level, a debug switch and a per-instance tag, prefixing each
 * message with the thread id and the caller's file and line. error and debug check only logLevel,
 * while e and d also require isDebug.
 */
package com.dorlerix.util;

import android.util.Log;

public class CommonLog {

	/**
	 * Static, so changing it affects every instance; VERBOSE lets all levels through.
	 */
	public static int logLevel = Log.VERBOSE;
	public static boolean isDebug = true;
	private String tag = "CommonLog";

	/**
	 * 错误信息
	 * 
	 * @param str
	 */
	public void error(Object str) {
		if (logLevel <= Log.ERROR) {
			StringBuilder content = new StringBuilder();
			String name = getFunctionName();
			if (name == null) {
				// Without caller info this calls str.toString(), so a null message throws here,
				// whereas the other branch appends "null".
				content.append(str.toString());
			} else {
				content.append(name);
				content.append(" - ");
				content.append(str);
			}

			Log.e(tag, content.toString());
		}
	}

	/**
	 * 保证在debug模式，可以打印调试信息，非debug则不显示
	 * 
	 * @param str
	 */
	public void e(Object str) {
		if (isDebug) {
			error(str);
		}
	}

	public void debug(Object str) {
		if (logLevel <= Log.DEBUG) {
			StringBuilder content = new StringBuilder();
			String name = getFunctionName();
			if (name == null) {
				content.append(str.toString());
			} else {
				content.append(name);
				content.append(" - ");
				content.append(str);
			}

			Log.d(tag, content.toString());
		}
	}

	/**
	 * 保证在debug模式，才打印信息
	 * 
	 * @param str
	 */
	public void d(Object str) {
		if (isDebug) {
			debug(str);
		}
	}

	/**
	 * 获取到调用Log的方法所在文件名和行号
	 * 
	 * @return
	 */
	private String getFunctionName() {
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		if (sts == null) {
			return null;
		}

		// Skips native frames, Thread's own getStackTrace frame and this class's frames, so the
		// first remaining frame is the code that called the logger.
		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}

			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}

			if (st.getClassName().equals(this.getClass().getName())) {
				continue;
			}

			// E.g. "[1: MainActivity.java:42]", which is then joined to the message with " - ".
			return "[" + Thread.currentThread().getId() + ": "
					+ st.getFileName() + ":" + st.getLineNumber() + "]";
		}

		return null;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
