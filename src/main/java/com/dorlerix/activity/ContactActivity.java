/*
 * Loads the signed-in user's contacts with one POST request and shows them in a list, in one of
 * two modes chosen by the classname extra. When opened from anywhere other than "MeActivity" it
 * works as a picker: message 1 to mHandler returns the contact at adapter.selectedPosition to the
 * caller and finishes. Adding a contact goes through AddUserActivity with request code 1;
 * afterwards a picker passes the new contact's result straight back, while the "MeActivity" mode
 * reloads the list. getProjectList clears the shared list on each call, refills it from the reply
 * and switches between the loading view, the list and the reload view.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlerix.adapter.TelephoneAdapter;
import com.dorlerix.entity.ContactEntity;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.OperatorConfig;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人页面
 */
public class ContactActivity extends BaseActivity {
	private ImageView title_im_add;// 顶部添加按钮
	private ListView phone_listview; // 列表
	private ArrayList<ContactEntity> list; // 集合
	private RelativeLayout project_rl_reload; // 重载页面
	private AnimationDrawable loadAnimation; // 动画
	private RelativeLayout loadingLayout; // 加载布局
	private Button telephone_btn_reload; // 重载
	private ImageView loading; // 加载
	private TelephoneAdapter adapter;
	/**
	 * Caller tag read from the intent in loadViewLayout; both uses compare it with "MeActivity" to
	 * choose between picking and managing contacts.
	 */
	private String classname;
	private RelativeLayout telephone_rl_nocontent;
	private String title_address = "联系电话";
	/**
	 * Position of the contact marked default in the latest reply; message 2 resets it to 0 before
	 * reloading.
	 */
	public int index = 0;

	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.title_im_add:
			Intent intent = new Intent(this, AddUserActivity.class);
			intent.putExtra("classname", "tianjia");
			startActivityForResult(intent, 1);
			break;
		case R.id.telephone_btn_reload:
			getProjectList();
			break;
		}
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// In the "MeActivity" mode a selection returns nothing and the page stays open.
				if (!classname.equals("MeActivity")) {
					Bundle bundle = new Bundle();
					OperatorConfig op = new OperatorConfig(ContactActivity.this);
					String name = op.getUserName();
					// If the picked contact's name equals the user's own phone number, the stored
					// user name is returned in its place.
					if (list.get(adapter.selectedPosition).getContactname().equals(MyApp.getInstance().getUserTel())){
						bundle.putString("ulname", name);
					}else {
						bundle.putString("ulname", list.get(adapter.selectedPosition).getContactname());
					}
					bundle.putString("ulTel", list.get(adapter.selectedPosition).getPhone());
					// "uiaid" is the contact's own id, which the booking forms send as usercontactid.
					bundle.putString("uiaid", list.get(adapter.selectedPosition).getUsercontactid());
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case 2:
				// Message 2 clears the rows and the default index, then requests the list again.
				list.clear();
				index = 0;
				getProjectList();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1: // 添加回调查询
			// A null result means nothing was added, so neither the result nor the list changes.
			if (data != null) {
				// The added contact's data becomes this page's result in both modes, so it reaches
				// the caller even when the page stays open to reload.
				setResult(RESULT_OK, data);
				if(!classname.equals("MeActivity")){
					finish();
				}else {
					getProjectList();
				}
			}
			break;
		// Request code 2 only reloads the list.
		case 2:
			getProjectList();
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.telephone_activity);
		classname = getIntent().getStringExtra("classname");
	}

	@Override
	protected void findAllViewById() {
		phone_listview = (ListView) findViewById(R.id.tetlephone_listview);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		loading = (ImageView) findViewById(R.id.loading);
		project_rl_reload = (RelativeLayout) findViewById(R.id.project_rl_reload);
		telephone_btn_reload = (Button) findViewById(R.id.telephone_btn_reload);
		loadAnimation = (AnimationDrawable) loading.getBackground();
		title_im_add = (ImageView) findViewById(R.id.title_im_add);
		title_im_add.setVisibility(View.VISIBLE);
		telephone_rl_nocontent = (RelativeLayout) findViewById(R.id.telephone_rl_nocontent);
	}

	@Override
	protected void initData() {

		setTitle(title_address);// 设置标题
		setBackBtnVisibility(true);// 显示返回按钮
		getProjectList();
	}

	@Override
	protected void setListener() {
		title_im_add.setOnClickListener(this);
		telephone_btn_reload.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

	private void getProjectList() {

		// The same list object is refilled rather than replaced, because the adapter was built
		// over this list and is only notified afterwards.
		if (list != null) {
			list.clear();
		} else {
			list = new ArrayList<ContactEntity>();
		}
		loadAnim();
		String uid = MyApp.getInstance().getUserNo();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", uid));
		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/userinfo_getContactInfo", nameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				try {
					JSONObject jo = new JSONObject(data);
					String content = jo.getString("content");
					Type tels = new TypeToken<List<ContactEntity>>() {
                    }.getType();
					// Gson maps the content string onto a list of ContactEntity, which is appended
					// to the emptied shared list.
					List<ContactEntity> infoList = new Gson().fromJson(content, tels);
					list.addAll(infoList);
					if (adapter == null) {
						adapter = new TelephoneAdapter(list, ContactActivity.this);
						phone_listview.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
					if (list.size() == 0) {
						telephone_rl_nocontent.setVisibility(View.VISIBLE);
					} else {
						telephone_rl_nocontent.setVisibility(View.GONE);
					}
					// The default entry is looked for when the reply carries isdefault; if several
					// are marked default, index ends on the last one.
					if (content.contains("isdefault")) {
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getIsdefault().equals("1")) {
								index = i;
							}
						}
					}
					stopAnim();
				} catch (JSONException e) {
					// When parsing fails the reload view shows, as when the request fails.
					showReload();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure() {
				// The empty view is hidden so that only the reload view shows after a failed
				// request.
				telephone_rl_nocontent.setVisibility(View.GONE);
				showReload();
				super.onFailure();
			}
		});
	}

	private void loadAnim() {
		phone_listview.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		project_rl_reload.setVisibility(View.GONE);
		loadAnimation.start();
	}

	private void stopAnim() {
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		phone_listview.setVisibility(View.VISIBLE);
		project_rl_reload.setVisibility(View.GONE);
	}

	private void showReload() {
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		phone_listview.setVisibility(View.GONE);
		project_rl_reload.setVisibility(View.VISIBLE);
	}
}
