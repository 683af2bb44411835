// Stand-in for the JPush SDK (push service): the calls the app makes return without effect; the
// extra names are those a push message intent carries (see com.dorlerix.jpush.MyReceiver).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** The app passes null as the callback, so its type is left open here. */
	public static void setAlias(Context context, String alias, Object callback) {
	}
}
