/*
 * Lists the cities returned by the server and lets the user pick one. initData fills the header,
 * binds an ArrayAdapter to names and calls getCityList. That method posts to the server, and its
 * success callback parses the content array with Gson, appends each city to clist and names in the
 * same order, then refreshes the list. Tapping a row stores that city's name in the static city
 * field and its id in MerchantActivity.cid, then returns the name to the caller.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlerix.entity.CitysEntity;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市列表:列出服务器开通的城市,选中后记下城市名和城市ID(MerchantActivity.cid),
 * 以 RESULT_OK 和 "city" 返回
 */
public class CityListActivity extends BaseActivity {
	/** 当前城市,各列表页的标题栏显示它 */
	public static String city;
	private TextView city_header;
	private ListView country_lvcountry;
	/**
	 * Kept parallel to names: both get each city appended in the same order, so row position p in
	 * the ListView is entry p here.
	 */
	private List<CitysEntity> clist = new ArrayList<CitysEntity>();
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onClick(int id) {
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.city_activity);
		toastStr = "加载中…";
	}

	@Override
	protected void findAllViewById() {
		city_header = (TextView) findViewById(R.id.city_header);
		country_lvcountry = (ListView) findViewById(R.id.country_lvcountry);
	}

	@Override
	protected void initData() {
		setTitle(getString(R.string.city_choose));
		// 定位到的城市不在服务范围时(classname=MainActivity)必须选一个城市,不显示返回
		setBackBtnVisibility(!"MainActivity".equals(getIntent().getStringExtra("classname")));
		String current = getIntent().getStringExtra("city");
		// With no "city" extra, the header falls back to the city_unknown string inside the
		// city_current format.
		city_header.setText(getString(R.string.city_current, current == null ? getString(R.string.city_unknown) : current));
		// The adapter holds the names list itself, so later additions appear after
		// notifyDataSetChanged without building a new adapter.
		adapter = new ArrayAdapter<String>(this, R.layout.city_item, R.id.city_name, names);
		country_lvcountry.setAdapter(adapter);
		getCityList();
	}

	@Override
	protected void setListener() {
		country_lvcountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				city = clist.get(position).getCname();
				// Both statics are written before finish, so screens that read city or
				// MerchantActivity.cid see the new choice even if they ignore the result intent.
				MerchantActivity.cid = clist.get(position).getCid();
				Intent it = new Intent();
				it.putExtra("city", city);
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}

	@Override
	protected void processLogic() {
	}

	/** 获取城市列表
	 */
	private void getCityList() {
		loadingDialog.show();
		// The city list request sends no parameters.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/userlogin_getCityInfos", nameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				try {
					JSONObject obj = new JSONObject(data);
					Type type = new TypeToken<List<CitysEntity>>() {}.getType();
					// The response is a JSON object whose content field holds a JSON array as
					// text, so it is read with getString and handed to Gson.
					List<CitysEntity> infoList = new Gson().fromJson(obj.getString("content"), type);
					clist.addAll(infoList);
					for (CitysEntity ce : infoList) {
						names.add(ce.getCname());
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// A malformed response leaves clist and names as they were, so the list shows
					// nothing new.
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				loadingDialog.dismiss();
			}
		});
	}
}
