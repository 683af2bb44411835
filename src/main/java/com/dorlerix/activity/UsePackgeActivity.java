/*
 * Lets the user book one of their usable packages: it pages the package list from the server into
 * a ListView, collects a contact, an address and a time from child screens, and submits the
 * booking. initData fills in defaults and fires the first page request. The scroll listener
 * requests further pages, which append to list and advance pageIndex. onActivityResult stores the
 * ids and coordinates that getUsement later posts. loadAnim, stopAnim and showReload switch
 * between the loading view, the list and the reload panel.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlerix.adapter.UsePackageAdapter;
import com.dorlerix.entity.UsePackageEntity;
import com.dorlerix.tool.MySpinnerData;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.OperatorConfig;
import com.dorlerix.util.StringUtil;
import com.dorlerix.util.ToastUtil;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsePackgeActivity extends BaseActivity {

	private MyTextView u_user, u_address;
	private TextView u_tv_time, u_phone;

	private RelativeLayout u_rl_contact, u_rl_addr, u_rl_time,
			failure_rl_reload, loadingLayout, failure_rl_nocontent;

	private ListView failure_listView;
	private ImageView loading;
	private AnimationDrawable loadAnimation;
	private Button failure_btn_reload, u_btn_order;
	private UsePackageAdapter adapter;
	/**
	 * Set by addFooter and cleared by removeFooter; while true the scroll listener starts no page
	 * request, so the initial true keeps paging off until initData calls removeFooter.
	 */
	private boolean isLoadingData = true;
	private View footerView;
	private int visibleItemCount;
	/**
	 * Next page to request; starts at 1 and rises by one after each successful reply with a
	 * nonzero dataSize, and stays put on failure so a reload retries the same page.
	 */
	private int pageIndex = 1;
	/**
	 * Server-reported dataSize from the latest reply; 0 keeps the scroll listener from paging.
	 */
	private int totalSize;
	private int visibleLastIndex = 0;

	/**
	 * Accumulates the packages from every page; the adapter is built over this same list, and
	 * getUsement reads the selected entry from it by adapter.index.
	 */
	private ArrayList<UsePackageEntity> list;
	private UsePackageEntity fe;

	private String usmid, time;
	/**
	 * uiaid and the coordinates come from the address screen; uiaid2 comes from the contact screen
	 * or, by default, from the logged-in user.
	 */
	private String uiaid, longitude, latitude, uiaid2;

	@Override
	protected void onClick(int id) {
		// Dispatches on the clicked view's id. The order button checks contact, time, address and
		// package selection in that order and shows a toast for the first one missing; an adapter
		// index of -1 counts as no selection.
		switch (id) {
		case R.id.u_btn_order:
			if (u_user.getText().toString().length() == 0) {
				ToastUtil.TextToast(this, "请输入联系人");
			} else if(u_tv_time.getText().toString().length() == 0){
				ToastUtil.TextToast(this, "请输入预约时间");
			}else if(u_address.getText().toString().length() == 0){
				ToastUtil.TextToast(this, "请输入预约地点");
			}else if(adapter == null || adapter.index == -1){
				ToastUtil.TextToast(this, "请选择一个套餐");
			}else {
				getUsement();
			}
			break;
		case R.id.u_rl_contact:
			Intent intent1 = new Intent(this, ContactActivity.class);
			intent1.putExtra("classname", "UsePackgeActivity");
			startActivityForResult(intent1, 1);
			break;
		case R.id.u_rl_addr:
			Intent intent2 = new Intent(this, AddressActivity.class);
			intent2.putExtra("classname", "UsePackgeActivity");
			startActivityForResult(intent2, 2);
			break;
		case R.id.u_rl_time:
			// Sets TechnicianOrderActivity's static classname to this screen's name before opening
			// DayActivity under request code 3.
			TechnicianOrderActivity.classname = "UsePackgeActivity";
			Intent intent3 = new Intent(this, DayActivity.class);
			startActivityForResult(intent3, 3);
			break;
		case R.id.failure_btn_reload:
			// The failed request did not advance pageIndex, so the same page is fetched again.
			loadAnim();
			setUsePackage();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1, 2 and 3 match the contact, address and time screens launched in
		// onClick; resultCode is not checked, and only a null Intent is skipped.
		switch (requestCode) {
		case 1:
			if (data != null) {
				Bundle b = data.getExtras();
				String ulTel = b.getString("ulTel");
				String ulname = b.getString("ulname");
				uiaid2 = b.getString("uiaid");
				u_user.setText(ulname);
				u_phone.setText(ulTel);
			}
			break;
		case 2:
			if (data != null) {
				Bundle b = data.getExtras();
				String address = b.getString("address");
				String addressScq = b.getString("addressScq");
				uiaid = b.getString("uiaid");
				latitude = b.getString("latitude");
				longitude = b.getString("longitude");
				// Each comma part of addressScq gets a trailing space before the street address is
				// appended, so "A,B,C" and "D" show as "A B C D".
				String[] addressScqs = convertStrToArray(addressScq);
				String addr = "";
				if (addressScqs != null) {
					for (String temp : addressScqs) {
						addr += (temp + " ");
					}
				}
				u_address.setText(addr + address);
			}
			break;
		case 3:
			if (data != null) {
				time = data.getStringExtra("time");
				u_tv_time.setText(time);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.use_packge_activity);
	}

	@Override
	protected void findAllViewById() {
		u_user = (MyTextView) findViewById(R.id.u_user);
		u_address = (MyTextView) findViewById(R.id.u_address);
		u_tv_time = (TextView) findViewById(R.id.u_tv_time);
		u_rl_contact = (RelativeLayout) findViewById(R.id.u_rl_contact);
		u_rl_addr = (RelativeLayout) findViewById(R.id.u_rl_addr);
		u_rl_time = (RelativeLayout) findViewById(R.id.u_rl_time);
		failure_listView = (ListView) findViewById(R.id.failure_listView);
		failure_rl_reload = (RelativeLayout) findViewById(R.id.failure_rl_reload);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		failure_rl_nocontent = (RelativeLayout) findViewById(R.id.failure_rl_nocontent);
		loading = (ImageView) findViewById(R.id.loading);
		failure_btn_reload = (Button) findViewById(R.id.failure_btn_reload);
		loadAnimation = (AnimationDrawable) loading.getBackground();
		footerView = getLayoutInflater()
				.inflate(R.layout.list_floor_loading, null);
		u_btn_order = (Button) findViewById(R.id.u_btn_order);
		u_phone = (TextView) findViewById(R.id.u_phone);
	}

	@Override
	protected void initData() {
		setBackBtnVisibility(true);
		setTitle("预约套餐");

		// Defaults the booking time to the date of now plus 30 minutes, joined with the slot
		// picked by getValidTime.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, 30);
		String date = sdf.format(calendar.getTime());
		
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
		String date2 = sdf1.format(calendar.getTime());
		// When the earliest slot (now + 30 minutes, maybe already tomorrow) is after 22:30, the day moves on.
		if (compareTime2(date2)) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			date = sdf.format(calendar.getTime());
			
		}
		time = date + " "+getValidTime();
		u_tv_time.setText(time);
		OperatorConfig op = new OperatorConfig(this);
		String name = op.getUserName();
		u_user.setText(name);
		u_phone.setText(MyApp.getInstance().getUserTel());
		uiaid2 = MyApp.getInstance().getUiaid();
		// removeFooter also clears isLoadingData, which enables scroll paging before the first
		// page is requested.
		removeFooter();
		loadAnim();
		setUsePackage();
	}

	@Override
	protected void setListener() {
		u_rl_contact.setOnClickListener(this);
		u_rl_addr.setOnClickListener(this);
		u_rl_time.setOnClickListener(this);
		failure_btn_reload.setOnClickListener(this);
		u_btn_order.setOnClickListener(this);
		failure_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				UsePackgeActivity.this.visibleItemCount = visibleItemCount;
				// Index of the last visible row, kept so the scroll position can be restored after
				// the next page arrives.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				if (!isLoadingData
						&& (firstVisibleItem + visibleItemCount >= totalItemCount)
						&& (totalSize > 0)) {
					// Worked example with dataSize 20: at pageIndex 2 the test 20 > 0 loads
					// another page, at 3 the test 20 > 15 loads again, and at 4 the test 20 > 30
					// fails and the footer is removed.
					if (totalSize > (pageIndex - 2) * 15) {
						addFooter();
						setUsePackage();
					} else {
						removeFooter();
					}
				} else {
					removeFooter();
				}
			}
		});
		
	}

	@Override
	protected void processLogic() {

	}

	// 请求网络，获取数据
	private boolean isLoading = false;

	private void setUsePackage() {
		// isLoading drops a second request while one is in flight; it is cleared in onSuccess and
		// onFailure, and in onFalse.
		if (!isLoading) {
			isLoading = true;
			if (list == null) {
				list = new ArrayList<UsePackageEntity>();
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// inPageSize carries the page number and readSize carries the page length of 15.
			nameValuePairs.add(new BasicNameValuePair("inPageSize", String
					.valueOf(pageIndex)));
			nameValuePairs.add(new BasicNameValuePair("readSize", String
					.valueOf(15)));
			nameValuePairs.add(new BasicNameValuePair("uid", MyApp
					.getInstance().getUserNo()));
			HttpServerApi httpApi = new HttpServerApi(this,
					HttpRequest.HttpMethod.POST);
			String url = "/JsonAction/JsonSetMealJsonAction!getUserSetMealCanUseByUid.action";
			httpApi.sendServerHttpRequest(url, nameValuePairs,
					new HttpCallBack() {
						@Override
						public void onSuccess(String data) {
							isLoading = false;
							JSONObject object;
							try {
								object = new JSONObject(data);
								totalSize = object.getInt("dataSize");
								String content = object.getString("content");
								// A dataSize of 0 adds nothing and leaves pageIndex unchanged; the
								// empty view then shows only if no earlier page loaded any rows.
								if (totalSize != 0) {
									JSONArray jr = new JSONArray(content);
									for (int i = 0; i < jr.length(); i++) {
										// The fe and usmid fields are overwritten for each item,
										// so only the last parsed item remains in them.
										fe = new UsePackageEntity();
										JSONObject jo = (JSONObject) jr.get(i);
										usmid = jo.getString("usmid");
										String setmealname = jo
												.getString("setmealname");
										String titleImage = jo
												.getString("titleImage");
										fe.setUsmid(usmid);
										fe.setSetmealname(setmealname);
										fe.setTitleImage(titleImage);
										list.add(fe);
									}
									// The first successful page creates the adapter over the
									// shared list; later pages scroll back to the first row that
									// was visible and then refresh.
									if (adapter == null) {
										adapter = new UsePackageAdapter(
												list,
												UsePackgeActivity.this);
										failure_listView.setAdapter(adapter);
									} else {
										failure_listView
												.setSelection(visibleLastIndex
														- visibleItemCount + 1);
										adapter.notifyDataSetChanged();
									}
									pageIndex++;
								}
								if (list.size() == 0) {
									failure_rl_nocontent.setVisibility(View.VISIBLE);
								} else {
									failure_rl_nocontent.setVisibility(View.GONE);
								}
								stopAnim();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure() {
							isLoading = false;
							failure_rl_nocontent.setVisibility(View.GONE);
							showReload();
							super.onFailure();
						}

						@Override
						public void onFalse() {
							isLoading = false;
							showReload();
							super.onFalse();
						}
					});
		}
	}

	private void getUsement() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", MyApp.getInstance()
				.getUserNo()));
		nameValuePairs.add(new BasicNameValuePair("uiaid", uiaid2));
		nameValuePairs.add(new BasicNameValuePair("uiaidAddress", uiaid));
		nameValuePairs.add(new BasicNameValuePair("usmid", list.get(adapter.index)
				.getUsmid()));
		nameValuePairs.add(new BasicNameValuePair("orderDate", time));
		// Coordinates are sent only if both are non-empty. If both hold the literal text "null"
		// they become 0.0. Each is then parsed purely as a check, and if either fails to parse,
		// the exception is caught before either pair is added.
		if (!StringUtil.isNullOrEmpty(latitude)
				&& !StringUtil.isNullOrEmpty(longitude)) {
			try {
				if (latitude.equals("null") && longitude.equals("null")) {
					latitude = "0.0";
					longitude = "0.0";
				}
				Double.valueOf(latitude);
				Double.valueOf(longitude);
				nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
				nameValuePairs.add(new BasicNameValuePair("longitude",
						longitude));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		HttpServerApi httpApi = new HttpServerApi(this,
				HttpRequest.HttpMethod.POST);
		String url = "/JsonAction/JsonSetMealJsonAction!useSetMeal.action";
		httpApi.sendServerHttpRequest(url, nameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				// A successful booking opens ProjectOrderActivity and closes this screen; failure
				// handling is left to HttpCallBack's defaults.
				Intent intent = new Intent(UsePackgeActivity.this,
						ProjectOrderActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailure() {
				super.onFailure();
			}

			@Override
			public void onFalse() {
				super.onFalse();
			}

		});
	}

	// 加载动画
	private void loadAnim() {
		// loadAnim, stopAnim and showReload each leave exactly one of the loading view, the list
		// and the reload panel visible.
		failure_listView.setVisibility(View.GONE);
		failure_rl_reload.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadAnimation.start();
	}

	// 停止动画
	private void stopAnim() {
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		failure_rl_reload.setVisibility(View.GONE);
		failure_listView.setVisibility(View.VISIBLE);
	}

	// 显示重新加载的按钮
	private void showReload() {
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		failure_listView.setVisibility(View.GONE);
		failure_rl_reload.setVisibility(View.VISIBLE);
	}

	// 添加脚布局
	private void addFooter() {
		isLoadingData = true;
		failure_listView.addFooterView(footerView);
	}

	// 移除脚布局
	private void removeFooter() {
		// The flag is cleared before the removal is attempted, and any exception from
		// removeFooterView is ignored.
		isLoadingData = false;
		try {
			failure_listView.removeFooterView(footerView);
		} catch (Exception e) {
		}
	}


	/**
	 * True for 22:31 to 23:59; the input must be "HH:mm".
	 */
	private boolean compareTime2(String time1) {
		String[] temp1 = time1.split(":");
		int h1 = Integer.valueOf(temp1[0]);
		int m1 = Integer.valueOf(temp1[1]);
		
		if(h1 >= 22){
			if(h1 == 22){
				if(m1 > 30){
					return true;
				}
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}
		
	}
	
	/**
	 * True when time2 is the same as or later than time1, both in "HH:mm"; "14:07" against "14:30"
	 * gives true, and against "13:45" gives false.
	 */
	private boolean compareTime(String time1, String time2) {
		String[] temp1 = time1.split(":");
		String[] temp2 = time2.split(":");
		int h1 = Integer.valueOf(temp1[0]);
		int m1 = Integer.valueOf(temp1[1]);
		int h2 = Integer.valueOf(temp2[0]);
		int m2 = Integer.valueOf(temp2[1]);
		if (h2 > h1) {
			return true;
		} else if (h2 == h1) {
			if (m2 >= m1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * If now plus 30 minutes is after 22:30, returns "09:00". Otherwise returns the first entry of
	 * MySpinnerData.timeArray not earlier than that time, or an empty string if none qualifies.
	 */
	private String getValidTime() {
		String validTime = "";

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String date = sdf.format(new Date(System.currentTimeMillis()
				+ (30 * 60 * 1000)));
		
		if(compareTime2(date)){
			validTime = "09:00";
		}else{
			for (int i = 0; i < MySpinnerData.timeArray.length; i++) {
				if (compareTime( date, MySpinnerData.timeArray[i])) {
					validTime = MySpinnerData.timeArray[i];
					break;
				}
			}
		}
		
		return validTime;
	}

	/**
	 * String.split drops trailing empty parts, so "a,b," gives two elements.
	 */
	public String[] convertStrToArray(String str) {
		return str.split(","); // 拆分字符为","
	}
}
