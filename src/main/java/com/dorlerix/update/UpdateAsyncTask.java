package com.dorlerix.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.dorlerix.entity.UpdateApkInfo;
import com.dorlerix.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk(显示进度), 完成后交给系统安装
 */
public class UpdateAsyncTask extends AsyncTask<Integer, Integer, File> {

	private Context mContext;
	private UpdateApkInfo apkInfo;
	private ProgressDialog progressDialog;

	public UpdateAsyncTask(Context context, UpdateApkInfo apkInfo) {
		this.mContext = context;
		this.apkInfo = apkInfo;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载 " + apkInfo.getApkName());
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected File doInBackground(Integer... params) {
		File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getFilesDir();
		File apk = new File(dir, "update.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkInfo.getDownloadUrl()).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int len;
			long count = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				if (total > 0) {
					publishProgress((int) (count * 100 / total));
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(File apk) {
		progressDialog.dismiss();
		if (apk == null) {
			ToastUtil.TextToast(mContext, "下载失败");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
