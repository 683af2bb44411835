package com.dorlerix.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.dorlerix.update.CheckUpdateAsyncTask;
import com.dorlerix.util.UpdateReceiver;
import com.dorlerix.ylsz.R;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

	private String title = "关于我们";

	private Button button1;

	private Button button2;

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.about_activity);
		toastStr = "注册中…";
	}

	@Override
	protected void onClick(int id) {
		switch (id) {
		// The button ids map to actions here, so swapping the layout ids swaps "version update"
		// and "disclaimer".
		case R.id.button2: // 版本更新
			startUpdate();
			break;
		case R.id.button1: // 免责声明
			Intent intent = new Intent(this, DisclaimerActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void findAllViewById() {
		button2 = (Button) findViewById(R.id.button2);
		button1 = (Button) findViewById(R.id.button1);
	}

	@Override
	protected void initData() {
		
		setTitle(title);
		setBackBtnVisibility(true);
		// Static field read by CheckUpdateAsyncTask; onDestroy clears it, so only a check started
		// here toasts "已经是最近版本".
		classname = "AboutActivity";
	}

	@Override
	protected void setListener() {
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

	

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}

	};
	private UpdateReceiver receiver;
	public static String classname;;

	private void startUpdate() {

		IntentFilter intentFilter = new IntentFilter(
				"com.dorlerix.intent.action.ACTION_PROCRESS");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		if (receiver != null) unregisterReceiver(receiver);
		receiver = new UpdateReceiver();
		registerReceiver(receiver, intentFilter);
		CheckUpdateAsyncTask checkAsyncTask = new CheckUpdateAsyncTask(this);
		// The receiver is registered before the task runs so progress broadcasts on the custom
		// action are caught from the start; the one of an earlier tap is unregistered first, and
		// onDestroy unregisters the last.
		checkAsyncTask.execute(new Integer(10));
	}

	@Override
	protected void onDestroy() {
		classname = null;
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
