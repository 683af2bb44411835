/*
 * Static helpers for device facts: the phone model, the Wi-Fi MAC address rewritten with dashes,
 * and whether an active network is available.
 */
package com.dorlerix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class PhoneOperator {

	/***
	 * 获得手机型号
	 * 
	 * @return
	 */
	public static String getPhoneModel(Context ctx) {
		// ctx is unused; the value comes from Build.MODEL.
		return Build.MODEL;
	}

	/**
	 * 格式化mac地址(如：00:1a:26:74:8b:77)格式化为:00-1a-26-74-8b-77
	 * 
	 * @param netMac
	 * @return
	 */
	private static String formatMacAddress(String netMac) {
		// Null, blank or colon-free input is returned unchanged, so a string such as 001a26 comes
		// back as is.
		if (netMac == null || netMac.trim().equals("")
				|| !netMac.contains(":")) {
			return netMac;
		}
		return netMac.replace(":", "-");
	}

	/**
	 * 得到本机mac地址
	 * 
	 * @return
	 */
	public static String getLocalMacAddress(Context ctx) {
		String macAddress = "";
		try {
			// Any failure, including a null WifiManager or connection info, is caught and yields
			// an empty string.
			WifiManager wifi = (WifiManager) ctx
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macAddress = info.getMacAddress();
			// 格式 MAC：00-1f-3a-32-45-b5
			macAddress = formatMacAddress(macAddress);
		} catch (Exception ex) {
			ex.printStackTrace();
			macAddress = "";
		}

		return macAddress;
	}

	/**
	 * 判断网络是否连接
	 */
	public static boolean isNetworkConnected(Context mContext) {
		if (mContext != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				// isAvailable reports that a connection is possible rather than established; a
				// null active network returns false.
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
}
