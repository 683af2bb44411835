package com.dorlerix.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.dorlerix.ylsz.R;

/**
 * 对话框
 */
public class DialogHelper {

	/** 加载中对话框(只创建, 不显示); msg为null时显示默认文字 */
	public static Dialog getLoadingDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_loading);
		if (msg != null) {
			((TextView) dialog.findViewById(R.id.loading_text)).setText(msg);
		}
		return dialog;
	}
}
