/*
 * Receives JPush custom-message broadcasts. Each message is written to the Message table with a
 * title, its text and the local time to the minute, through a DBHelper opened and closed for that
 * one insert. Only while MainActivity.isForeground is set is the message also rebroadcast, with
 * its extras, under the app's MESSAGE_RECEIVED action.
 */
package com.dorlerix.jpush;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorlerix.activity.MainActivity;
import com.dorlerix.entity.TableName;
import com.dorlerix.util.DBHelper;
import com.dorlerix.util.StringUtil;
import com.dorlerix.ylsz.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush自定义消息:连同其标题(没有时用默认标题)存入消息表(MessageActivity 列出),MainActivity 在前台时转发给它显示
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);

		ContentValues values = new ContentValues();
		// A null or empty title falls back to the push_message_title string, so every stored row
		// carries a title.
		values.put("title", StringUtil.isNullOrEmpty(title) ? context.getString(R.string.push_message_title) : title);
		values.put("news", message);
		values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		DBHelper db = new DBHelper(context);
		db.insert(TableName.Message, values);
		db.colse();

		if (MainActivity.isForeground) {
			Intent msgIntent = new Intent("com.dorlerix.ylsz.MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("message", message);
			msgIntent.putExtra("extras", extras);
			context.sendBroadcast(msgIntent);
		}
	}
}
