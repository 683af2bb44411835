/*
 * Shows text in one reused Toast: the first call creates it with the given context, and later
 * calls only replace its text and duration, so a new message replaces the shown one.
 */
package com.dorlerix.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	private static Toast toast = null;
	public static int LENGTH_LONG = Toast.LENGTH_LONG;
	private static int LENGTH_SHORT = Toast.LENGTH_SHORT;
	private static Context context = null;

	public static void TextToast(Context context, CharSequence text) {
		if (null != toast) {
			toast.setText(text);
			toast.setDuration(LENGTH_SHORT);
		} else {
			// Later calls ignore their context argument; the first caller's context stays in the
			// toast and in this field.
			ToastUtil.context = context;
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		}

		if (null != toast) {
			toast.show();
		}
	}

}
