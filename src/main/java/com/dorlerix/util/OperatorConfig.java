/*
 * Reads and writes the app's default SharedPreferences and reads version info from the
 * PackageManager. Each setter opens its own editor and commits synchronously. The user-field
 * getters return an empty string when the key is absent or reading throws. getVersionName and
 * getVersionCode fall back to "0" or 0 on failure, while getApkVerCode falls back to a stored
 * apkVerCode.
 */
package com.dorlerix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OperatorConfig {
	private SharedPreferences sharedPreferences = null;
	private Context ctx = null;

	public OperatorConfig(Context ctx) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		this.ctx = ctx;
	}

	public HashMap<String, String> getAll() {
		// Unchecked cast: the map can hold non-String values, such as the int from setApkVerCode,
		// and reading one as a String throws ClassCastException in the caller.
		return (HashMap<String, String>) sharedPreferences.getAll();
	}

	public void setAll(HashMap<String, String> map) {

		// Every value is stored through toString, so numbers come back as strings; a null key or
		// value throws before commit and none of the batch is saved.
		Iterator iter = map.entrySet().iterator();
		SharedPreferences.Editor editor = sharedPreferences.edit();

		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object value = entry.getValue();

			editor.putString(key.toString(), value.toString());
		}
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	public void setCheckDate(String date) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("checkDate", date);
		editor.commit();
	}

	public String getDate() {
		// Zero-padded year-month-day, a fixed-width string that sorts in date order.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}

	public void setUpdateDate(String date) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("updateDate", date);
		editor.commit();
	}

	public int getApkVerCode() {
		int versionCode = 0;
		try {
			PackageManager pm = ctx.getPackageManager();
			// The stored apkVerCode is read only on NameNotFoundException; any other exception
			// propagates to the caller.
			PackageInfo pinfo = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = sharedPreferences.getInt("apkVerCode", 0);
		}
		return versionCode;
	}

	/**
	 * Stored as an int, so getAll returns it as an Integer despite its String-typed result.
	 */
	public void setApkVerCode(int ver) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("apkVerCode", ver);
		editor.commit();
	}

	public void setApkVersion(String ver) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("apkVersion", ver);
		editor.commit();
	}

	/**
	 * 当前软件版本名
	 * 
	 * @return
	 */
	public String getVersionName() {
		String version = "0";
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			// versionName can be null when the manifest sets none, and that null is returned; only
			// exceptions yield "0".
			version = pinfo.versionName;
		} catch (Exception e) {
			version = "0";
		}

		return version;
	}

	/**
	 * 当前软件版本code
	 * 
	 * @return
	 */
	public int getVersionCode() {
		int code = 0;
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			code = pinfo.versionCode;
		} catch (Exception e) {
			// Unlike getApkVerCode, failure yields 0 instead of the stored apkVerCode.
			code = 0;
		}

		return code;
	}

	public String getUid() {
		String uid = "";
		try {
			// getString throws ClassCastException when the key holds a non-string; that case also
			// yields "".
			uid = sharedPreferences.getString("uid", "");
		} catch (Exception e) {
			uid = "";
		}

		return uid;
	}

	public String getUserName() {
		String username = "";
		try {
			username = sharedPreferences.getString("username", "");
		} catch (Exception e) {
			username = "";
		}

		return username;
	}

	public String getSign() {
		String sign = "";
		try {
			sign = sharedPreferences.getString("sign", "");
		} catch (Exception e) {
			sign = "";
		}

		return sign;
	}

	public String getHeadimgurl() {
		String headimgurl = "";
		try {
			headimgurl = sharedPreferences.getString("headimgurl", "");
		} catch (Exception e) {
			headimgurl = "";
		}

		return headimgurl;
	}

	public String getUserTel() {
		String tel = "";
		try {
			tel = sharedPreferences.getString("tel", "");
		} catch (Exception e) {
			tel = "";
		}

		return tel;
	}

	public String getUiaid() {
		String uiaid = "";
		try {
			uiaid = sharedPreferences.getString("uiaid", "");
		} catch (Exception e) {
			uiaid = "";
		}

		return uiaid;
	}

	/**
	 * 删除当前登录用户
	 */
	public boolean deleteUser() {
		boolean flag = false;
		try {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Only uid is blanked; username, sign, tel and the other fields stay stored.
			editor.putString("uid", "");
			editor.commit();
			flag = true;
		} catch (Exception e) {
			flag = false;
		}

		return flag;
	}

	public String getSex() {
		String sex = "";
		try {
			sex = sharedPreferences.getString("sex", "");
		} catch (Exception e) {
			sex = "";
		}

		return sex;
	}

	public String getMoney() {
		String balance = "";
		try {
			balance = sharedPreferences.getString("money", "");
		} catch (Exception e) {
			balance = "";
		}

		return balance;
	}
}
