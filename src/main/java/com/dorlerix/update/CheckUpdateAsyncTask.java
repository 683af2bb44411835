/*
 * Checks in the background whether the update server offers a newer build, then reacts on the UI
 * thread. doInBackground tests connectivity, posts the local type, version code and version name,
 * parses the reply's data object into apkInfo and forceUpdate, and compares versions by name, then
 * by code on a tie. A found update records today's date as the check date. onPostExecute then
 * shows a download dialog whose button broadcasts apkInfo. Otherwise it may toast, and it sends
 * message 998 to a ProjectActivity handler.
 */
package com.dorlerix.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.dorlerix.activity.AboutActivity;
import com.dorlerix.activity.ProjectActivity;
import com.dorlerix.activity.UpdateActivity;
import com.dorlerix.entity.UpdateApkInfo;
import com.dorlerix.util.HttpRequestUtil;
import com.dorlerix.util.InternetUtil;
import com.dorlerix.util.OperatorConfig;
import com.dorlerix.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CheckUpdateAsyncTask extends AsyncTask<Integer, Integer, String> {

	private Context mContext;
	private UpdateApkInfo apkInfo;
	/**
	 * Set together with apkInfo from the same reply, and a successful check needs apkInfo, so it
	 * is non-null whenever showNoticeDialog unboxes it.
	 */
	private Boolean forceUpdate;
	private OperatorConfig oc;
	private String apkCheckUpdateUrl;
	private AlertDialog noticeDialog;

	public CheckUpdateAsyncTask(Context context) {
		this.mContext = context;
		oc = new OperatorConfig(this.mContext);

		// 获取到最新版本的n号
		apkCheckUpdateUrl = "http://www.update-server.example/Massage/UpAction/userinfo_getLastVersion";
	}


	@Override
	protected String doInBackground(Integer... arg0) {

		String back = "fail";
		// 检查网络连通性
		if (InternetUtil.isConnect(mContext)) {
			//1.获取相关信息
			this.getUpateApkInfo();
			
			// apkInfo stays null when the request or parsing threw, so the comparison is skipped
			// and the result is fail.
			if (apkInfo != null && this.checkApkVersion()) {
				back = "success";
				// The date is saved only when an update is found; failed or up-to-date checks
				// leave the earlier check date untouched.
				this.alreayCheckTodayUpdate();
			}else{
				back = "fail";
				Log.i("---------检查应用更新-------------", "从服务器获取下载数据失败或者该版本code不需要升级");
			}
		}else{
			back = "fail";
			Log.i("---------检查应用更新-------------", "无法连接网络或者根据日期判断不需要更新软件");
		}
		return back;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		if ("success".equals(result)) {
			this.showNoticeDialog();
		} else {
			// The toast appears only when AboutActivity's static classname equals AboutActivity;
			// other screens get no toast.
			if (AboutActivity.classname!= null&&AboutActivity.classname.equals("AboutActivity")) {
				ToastUtil.TextToast(mContext, "已经是最近版本");
			}
			// Only a ProjectActivity context receives message 998; for other contexts findHanlder
			// returns null and nothing is sent.
			Handler hander=findHanlder();
			if (hander !=null) {
				hander.sendEmptyMessage(998);
			}
		}
		super.onPostExecute(result);
	}
	
	private Handler findHanlder(){
		Handler temp = null;
		// Compares simple class names instead of using instanceof, so a subclass of
		// ProjectActivity would not match.
		if (null != mContext && mContext.getClass().getSimpleName().equals(ProjectActivity.class.getSimpleName())){
			 temp = ((ProjectActivity)mContext).mHandler;
		}
		return temp;
	}

	/**
	 * 发现新版本，是否下载更新对话框
	 */
	private void showNoticeDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新").setMessage("亲，有最新的软件包，赶紧下载吧！");
		// Broadcasts the custom action with apkInfo under the apkinfo extra, the key
		// UpdateReceiver reads; isShowUpdate is cleared here and set true by the postpone button.
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction("com.dorlerix.intent.action.ACTION_PROCRESS");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("apkinfo", apkInfo);
				dialog.dismiss();
				mContext.sendBroadcast(intent);
				UpdateActivity.isShowUpdate = false;
			}
		});
		// A forced update gets no negative button and cannot be cancelled with back or an outside
		// touch, so download is the only button.
		if (forceUpdate) {
			builder.setCancelable(false);
			UpdateActivity.isShowUpdate = false;
		} else {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					UpdateActivity.isShowUpdate = true;
				}
			});
		}
		noticeDialog = builder.create();
		
		noticeDialog.setCanceledOnTouchOutside(false); //点击外部不消失
		noticeDialog.show();
	}

	/**
	 * 通过网络获取到apk版本信息
	 */
	private void getUpateApkInfo() {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("type", "android")); // 客户端类型
			nameValuePairs.add(new BasicNameValuePair("code",String.valueOf(oc.getApkVerCode()))); 
			nameValuePairs.add(new BasicNameValuePair("version",oc.getVersionName())); // 客户端版本
			 
			String updateApkJson = HttpRequestUtil.getSourceResult( apkCheckUpdateUrl, nameValuePairs, mContext);
			// getString throws when a key is missing, so any absent field or network or parse
			// failure lands in the catch and apkInfo stays null.
			JSONObject json = new JSONObject(updateApkJson);
			String data =json.getString("data");
			if (data!=null) {
				json = new JSONObject(data);
				String apkVersion = json.getString("apkVersion");
				int apkVerCode = json.getInt("apkCode");
				String apkName = json.getString("apkName");
				String apkDownloadUrl = json.getString("downloadUrl");
				forceUpdate=json.getBoolean("forceUpdate");  //强制更新

				apkInfo = new UpdateApkInfo(apkVersion, apkName,apkDownloadUrl, apkVerCode);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查apk版本
	 * 
	 * @return 服务器版本较新返回真
	 */
	private boolean checkApkVersion() {
		// The name decides first; only equal names fall back to the numeric version code, e.g.
		// server 1.2.0 against local 1.2 ties and the codes decide.
		int result = this.checkApkVersionName();
		if (result > 0) {
			return true;
		} else if (result < 0) {
			return false;
		} else {
			return this.checkApkVersionCode();
		}
	}

	/**
	 * 不同版本检查
	 * 
	 * @return 相同版本返回0
	 */
	private int checkApkVersionName() {
		String versionName = oc.getVersionName();
		int result = 0;
		String[] server = apkInfo.getApkVersion().split("\\.");
		String[] local = versionName.split("\\.");
		// 逐段比较, 位数多的数字段更大(1.10 > 1.9), 位数相同再按字符比较
		for (int i = 0; result == 0 && i < Math.max(server.length, local.length); i++) {
			// Missing segments count as "0"; e.g. server 2.0.3 against local 2.0: the third
			// segment compares "3" with "0", giving a positive result, so the server is newer.
			String s = i < server.length ? server[i] : "0";
			String l = i < local.length ? local[i] : "0";
			// Equal-length segments compare by characters, which matches numeric order for
			// digit-only segments of the same length.
			result = s.length() != l.length() ? s.length() - l.length() : s.compareTo(l);
		}
		return result;
	}

	/**
	 * 相同版本检查
	 * 
	 * @return 服务器版本code更大返回true
	 */
	private boolean checkApkVersionCode() {
		int verCode = oc.getVersionCode();
		// Uses the installed versionCode from getVersionCode, whose failure value is 0, not the
		// stored fallback that getApkVerCode may use.
		return apkInfo.getApkCode() > verCode;
	}

	/**
	 * 更新今天的检查更新的时间
	 */
	private void alreayCheckTodayUpdate() {
		// Stores today's yyyy-MM-dd string under checkDate in the default preferences.
		oc.setCheckDate(oc.getDate());
	}

}
