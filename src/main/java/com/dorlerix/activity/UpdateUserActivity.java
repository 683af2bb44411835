/*
 * Lets the signed-in user edit a profile name, signature, sex and head image, then posts the
 * changes to the server and stores the reply locally. When data is initialised, the stored values
 * are read into the views. Tapping the image row opens a chooser that leads through the camera or
 * gallery, then a square crop, to a Bitmap that is shown, saved to SD and Base64-encoded into
 * encodedImage. Tapping the ok icon checks the name, picks the sex code, falls back to the saved
 * head file when no new image was chosen, and sends everything in one POST. On a parsed success
 * reply, the server's values replace the local profile and the screen closes.
 */
package com.dorlerix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorlerix.cache.ImageLoader;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.OperatorConfig;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserActivity extends BaseActivity {

	private LinearLayout update_ll_nan;
	private LinearLayout update_ll_nv;
	private RadioButton update_btn_nan;
	private RadioButton update_btn_nv;
	private ImageView title_iv_ok;
	private RelativeLayout ud_rl_tx;
	private EditText ud_tv_name;

	private Bitmap head;// 头像Bitmap
	/**
	 * Folder for the cropped head image. setPicToView writes head.jpg here and setProjectList
	 * reads it back; this is a different file from the head.jpg the camera writes at the external
	 * storage root.
	 */
	private static String path = "/sdcard/myHead/";// sd路径
	private ImageLoader imageLoader;
	private ImageView ud_im_tx;
	/**
	 * Base64 PNG of the current head image, set after a crop or from the saved file; it stays
	 * null, and is sent as null, when neither exists.
	 */
	private String encodedImage;
	private EditText ud_tv_signature;
	private String title_name = "个人资料";

	@Override
	protected void onClick(int id) {
		// For each sex choice, both the row layout and its radio button clear the other button and
		// check their own, so exactly one of the two is checked after any tap.
		switch (id) {
		case R.id.title_iv_ok:
			setProjectList();
			break;
		// 上传头像
		case R.id.ud_rl_tx:
			// The chosen label goes to setIcon, which compares it with the first entry only; any
			// other label is treated as a gallery pick.
			final String[] mItems = { "相机拍照", "本地相册" };
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("选择方式");
			builder.setItems(mItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setIcon(mItems[which]);
				}
			});
			builder.create().show();
			break;
		case R.id.update_ll_nan:
			update_btn_nv.setChecked(false);
			update_btn_nan.setChecked(true);
			break;
		case R.id.update_btn_nan:
			update_btn_nv.setChecked(false);
			update_btn_nan.setChecked(true);
			break;
		case R.id.update_ll_nv:
			update_btn_nan.setChecked(false);
			update_btn_nv.setChecked(true);
			break;
		case R.id.update_btn_nv:
			update_btn_nan.setChecked(false);
			update_btn_nv.setChecked(true);
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.updateuser_activity);
	}

	@Override
	protected void findAllViewById() {
		update_ll_nan = (LinearLayout) findViewById(R.id.update_ll_nan);
		update_ll_nv = (LinearLayout) findViewById(R.id.update_ll_nv);
		update_btn_nan = (RadioButton) findViewById(R.id.update_btn_nan);
		update_btn_nv = (RadioButton) findViewById(R.id.update_btn_nv);
		title_iv_ok = (ImageView) findViewById(R.id.title_iv_ok);
		ud_rl_tx = (RelativeLayout) findViewById(R.id.ud_rl_tx);
		ud_im_tx = (ImageView) findViewById(R.id.ud_im_tx);

		ud_tv_signature = (EditText) findViewById(R.id.ud_tv_signature);
		ud_tv_name = (EditText) findViewById(R.id.ud_tv_name);
	}

	@Override
	protected void initData() {
		setTitle(title_name);
		setBackBtnVisibility(true);
		setOkBtnVisibility(true);
		imageLoader = new ImageLoader(this);
		loadUserInfo();

	}

	/**
	 * Fills the views from the locally stored profile. Each field is set only when its stored
	 * value is non-null, so missing values leave the layout defaults in place.
	 */
	private void loadUserInfo() {
		OperatorConfig op = new OperatorConfig(this);
		String name = op.getUserName();
		String sign = op.getSign();
		String hurl = op.getHeadimgurl();
		String sex = op.getSex();
		if (name != null) {
			ud_tv_name.setText(name);
		}
		if (sign != null) {
			ud_tv_signature.setText(sign);
		}
		if (hurl != null) {
			// The stored head value is a path appended to a fixed host; a placeholder shows until
			// the loader fills the view.
			ud_im_tx.setImageResource(R.drawable.load);
			if (imageLoader != null) {
				imageLoader.clearCache();
			}
			imageLoader.DisplayImage("http://www.appserver.example" + hurl, ud_im_tx, false);
		}
		if (sex != null) {
			// Sex code "0" checks the first button; any other non-null code, for example "1",
			// checks the second.
			if (op.getSex().equals("0")) {
				update_btn_nan.setChecked(true);
			} else {
				update_btn_nv.setChecked(true);
			}
		}
	}

	@Override
	protected void setListener() {
		update_ll_nan.setOnClickListener(this);
		update_ll_nv.setOnClickListener(this);
		update_btn_nan.setOnClickListener(this);
		update_btn_nv.setOnClickListener(this);
		title_iv_ok.setOnClickListener(this);
		ud_rl_tx.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

	/**
	 * Replaces the stored profile with the four values in a single setAll call, keyed by the same
	 * names the server reply uses.
	 */
	private void saveUserName(String name, String sex, String sign,
			String headimgurl) {
		OperatorConfig op = new OperatorConfig(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", name);
		map.put("sex", sex);
		map.put("sign", sign);
		map.put("headimgurl", headimgurl);
		op.setAll(map);
	}

	/**
	 * An empty name only shows a toast and refocuses the field, so no request is sent.
	 */
	private void setProjectList() {
		String name = ud_tv_name.getText().toString();
		String sign = ud_tv_signature.getText().toString();
		String uid = MyApp.getInstance().getUserNo();
		String phone = MyApp.getInstance().getUserTel();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			ud_tv_name.requestFocus();
		} else {
			// Defaults to "0", so when neither button is checked the request sends the same code
			// as the first button.
			String sex = "0";
			if (update_btn_nan.isChecked()) {
				sex = "0";
			} else if (update_btn_nv.isChecked()) {
				sex = "1";
			}
			// Without a crop in this session, the head.jpg saved earlier under path is re-encoded
			// so an image is still sent; if no file decodes, file stays null.
			if (encodedImage == null) {
				Bitmap bt = BitmapFactory.decodeFile(path + "head.jpg");
				if (bt != null) {
					encodedImage = bitmaptoString(bt);
				}
			}
			loadingDialog.show();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", uid));
			nameValuePairs.add(new BasicNameValuePair("telStr", phone));
			nameValuePairs.add(new BasicNameValuePair("name", name));
			nameValuePairs.add(new BasicNameValuePair("sex", sex));
			nameValuePairs.add(new BasicNameValuePair("file", encodedImage));
			nameValuePairs.add(new BasicNameValuePair("sign", sign));
			HttpServerApi httpApi = new HttpServerApi(
					context, HttpRequest.HttpMethod.POST);
			// The loading dialog shown above is dismissed first in every callback, whether the
			// result is success, failure or false.
			httpApi.sendServerHttpRequest(
					"/UpAction/userApp_updateUserInfo", nameValuePairs,
					new HttpCallBack() {

						@Override
						public void onSuccess(String _data) {
							loadingDialog.dismiss();
							JSONObject json = null;
							try {
								// The reply's content field is itself a JSON string, so it is
								// parsed a second time. A missing key throws JSONException, which
								// only prints the trace and leaves the screen open.
								json = new JSONObject(_data);
								String content = json.getString("content");
								JSONObject jb = new JSONObject(content);
								String name = jb.getString("nickname");
								String sex = jb.getString("sex");
								String sign = jb.getString("sign");
								String headimgurl = jb.getString("headimgurl");
								saveUserName(name, sex, sign, headimgurl);
								finish();
							} catch (JSONException e) {
								e.printStackTrace();

							}

						}

						@Override
						public void onFailure() {
							loadingDialog.dismiss();
							super.onFailure();
						}

						@Override
						public void onFalse() {
							loadingDialog.dismiss();
							super.onFalse();
						}
					});
		}
	}

	/**
	 * Request code 2 marks a camera shot written to head.jpg at the external storage root, and 1
	 * marks a gallery pick; both results come back through onActivityResult.
	 */
	private void setIcon(String name) {
		if (name.equals("相机拍照")) {
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri suri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), "head.jpg"));
			intent2.putExtra(MediaStore.EXTRA_OUTPUT, suri);
			startActivityForResult(intent2, 2);
		} else {
			// 如果选择本地图片来更换头像的话
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests chain: codes 1 and 2 hand an image URI to cropPhoto, whose result returns as
		// code 3 carrying the cropped Bitmap.
		switch (requestCode) {
		case 1:
			// A cancelled pick or shot does nothing.
			if (resultCode == RESULT_OK) {
				cropPhoto(data.getData());
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// Rebuilds the same file path the camera was told to write to; the URI here is not
				// taken from data.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/head.jpg");
				cropPhoto(Uri.fromFile(temp));
			}
			break;
		case 3:

			Bundle extras;
			if (data != null) {
				extras = data.getExtras();
				// Because return-data is set, the crop result carries the Bitmap in the "data"
				// extra. A null result leaves the old image and encoding unchanged.
				head = extras.getParcelable("data");
				if (head != null) {
					setPicToView(head);// 保存在SD卡中
					ud_im_tx.setImageBitmap(head);// 用ImageView显示出来
					// Once this is set, setProjectList sends this image instead of reloading the
					// file from path.
					encodedImage = bitmaptoString(head);

				}
			}

			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the crop activity for a 1:1 region scaled to 150 by 150 pixels, returned inline as a
	 * Bitmap under request code 3.
	 */
	public void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Writes the cropped Bitmap as a quality-100 JPEG to path plus head.jpg. It returns without
	 * writing when external storage isn't mounted, and a failed open only prints the trace.
	 */
	private void setPicToView(Bitmap mBitmap) {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			return;
		}
		FileOutputStream out = null;
		File file = new File(path);
		// The boolean result of mkdirs is ignored, so an already existing folder is fine.
		file.mkdirs();// 创建文件夹
		String fileName = path + "head.jpg";// 图片名字
		try {
			out = new FileOutputStream(fileName);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Flushes and closes the stream only if it was actually opened.
			if (out != null) {
				try {
					// 关闭流
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Compresses to PNG in memory and Base64-encodes the bytes with DEFAULT flags; the result is
	 * the string sent as the file parameter.
	 */
	public String bitmaptoString(Bitmap bitmap) { // 将Bitmap转换成字符串
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}
}
