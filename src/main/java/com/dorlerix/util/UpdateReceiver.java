/*
 * On a broadcast, takes the serialized UpdateApkInfo from the apkinfo extra and starts an
 * UpdateAsyncTask with argument 10 to download it.
 */
package com.dorlerix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlerix.entity.UpdateApkInfo;
import com.dorlerix.update.UpdateAsyncTask;

/**
 * 进度条广播
 */
public class UpdateReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// getExtras returns null for an intent without extras, which throws here;
		// CheckUpdateAsyncTask's download button attaches apkinfo.
		UpdateApkInfo apkInfo =(UpdateApkInfo)intent.getExtras().getSerializable("apkinfo");
		UpdateAsyncTask task = new UpdateAsyncTask(context,apkInfo);
		task.execute(10);
	}

}
