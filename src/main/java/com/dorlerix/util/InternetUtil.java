package com.dorlerix.util;

import android.content.Context;

/**
 * 网络工具类
 */
public class InternetUtil {

	/** 网络是否连接 */
	public static boolean isConnect(Context context) {
		return PhoneOperator.isNetworkConnected(context);
	}
}
