/*
 * Checks for an app update when the activity starts, and asks for confirmation before the back key
 * exits the app. startUpdate registers an UpdateReceiver for the progress action and then runs
 * CheckUpdateAsyncTask, and onDestroy unregisters that receiver. The static isShowUpdate flag
 * gates each check and is set back to true on destroy.
 */
package com.dorlerix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dorlerix.update.CheckUpdateAsyncTask;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.UpdateReceiver;
import com.dorlerix.ylsz.R;

/**
 * 检查更新,更新
 */
public class UpdateActivity extends BaseTabActivity {
	private UpdateReceiver receiver;
	
	/**
	 * Shared by all instances; update() checks only while it is true.
	 */
	public static boolean isShowUpdate = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		update();
	}
	
	/**
	 * 检查更新
	 */
	public void update() {
		if(isShowUpdate){
			startUpdate();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}
	
	/**
	 * 注册接收器并开始检查更新
	 */
	private void startUpdate() {
		IntentFilter intentFilter = new IntentFilter("com.dorlerix.intent.action.ACTION_PROCRESS");
		intentFilter.addCategory("android.intent.category.DEFAULT");
		receiver = new UpdateReceiver();
		// Registered before the task runs, so it is in place for any broadcast the check sends.
		registerReceiver(receiver, intentFilter);
		CheckUpdateAsyncTask checkAsyncTask = new CheckUpdateAsyncTask(this);
		checkAsyncTask.execute(10);
	}
	
	/**
	 * 注销广播接收器
	 */
	private void unRegisterReceiver() {
		// Still null when startUpdate never ran because isShowUpdate was false.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		isShowUpdate = true;
	}
	
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			switch (arg1) {
			// Only the confirm button exits the app; the back button matches no case, so the
			// dialog just closes.
			case DialogInterface.BUTTON1:
				MyApp.getInstance().exit();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: // 退出

			AlertDialog isExit = new AlertDialog.Builder(this).create();
			isExit.setTitle(getString(R.string.prompt));
			isExit.setMessage(getString(R.string.att_confirm_exit));
			isExit.setButton(getString(R.string.confirm), listener);
			isExit.setButton2(getString(R.string.back), listener);
			isExit.setCancelable(false);
			isExit.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					finish();
				}
			});
			isExit.show();
			return true;
		}
		// The back key stays with the dialog; other keys go to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onClick(int id) {
		
	}

	@Override
	protected void loadViewLayout() {
		
	}

	@Override
	protected void findAllViewById() {
		
	}

	@Override
	protected void initData() {
		// onCreate also calls update(); each call made while isShowUpdate is true registers a new
		// receiver and starts another check.
		update();
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void processLogic() {
		
	}
}
