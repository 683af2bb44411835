/*
 * Shows the current user's unclaimed coupons, loaded from the server 15 per page, and lets the
 * user claim one or redeem a code. setPayment sends the list request and appends each non-empty
 * page to a shared list that the adapter reads. onScroll calls it again when the last row is
 * visible. Claiming (through mHandler message 1) and redeeming (through the code field and a
 * confirm dialog) each post to their own endpoint, and on success clear the list and reload from
 * page 1. loadAnim, stopAnim and showReload switch between the loading, list or empty, and reload
 * views.
 */
package com.dorlerix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlerix.adapter.FailureAdapter;
import com.dorlerix.entity.FailureEntity;
import com.dorlerix.tool.Constants;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.ToastUtil;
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

/**未领取优惠劵
 *
 */

public class FailureActivity extends BaseActivity {

	private ListView failure_listView;
	/**
	 * Backing data shared with the adapter; created on the first request and only ever cleared in
	 * place on reloads, so the adapter keeps the same list instance.
	 */
	private ArrayList<FailureEntity> list;
	private FailureAdapter adapter;
	/**
	 * Set by addFooter and cleared by removeFooter; while set, onScroll starts no load and removes
	 * the footer instead.
	 */
	private boolean isLoadingData = true;// 是否正在加载中
	private View footerView;
	/**
	 * 1-based page number sent as inPage; advanced only after a response with non-zero dataSize,
	 * and reset to 1 on each reload.
	 */
	private int pageIndex = 1;
	/**
	 * dataSize from the latest list response, 0 until one arrives; onScroll loads more only while
	 * it is positive.
	 */
	private int totalSize;
	/**
	 * Last visible row and visible row count from the latest onScroll, used to keep the scroll
	 * position when a new page is appended.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	/**
	 * Guard against overlapping list requests. It is set before the request is sent and cleared in
	 * onSuccess, onFailure and onFalse.
	 */
	private boolean isLoading = false;
	private RelativeLayout failure_rl_reload,loadingLayout,failure_rl_nocontent;
	private ImageView loading;
	private Button failure_btn_reload;
	private AnimationDrawable loadAnimation;
	//兑换
	private Button coupon_btn_code;
	private EditText coupon_et_code;
	/**
	 * Redemption code, read from coupon_et_code when its button is pressed and sent by
	 * getExchange.
	 */
	private String dcodeid;
	@Override
	protected void onClick(int id) {
		switch(id){
		// Reload button: shows the loading view and repeats the request for the current page.
		case R.id.failure_btn_reload:
			loadAnim();
			setPayment();
			break;
		case R.id.coupon_btn_code:
			dcodeid = coupon_et_code.getText().toString();
			// An empty code opens no dialog and sends nothing.
			if(!dcodeid.equals("")){
				getExchangeDiog();
			}

			break;
		}

	}
	@Override
	protected void onResume() {
		// Each return to the screen starts over: clear rows, reset paging and fetch page 1. If a
		// list request is still pending, setPayment returns at once because isLoading is set, and
		// that pending response is appended to the now-empty list.
		failure_rl_nocontent.setVisibility(View.GONE);
		if(list != null){
			list.clear();
		}
		pageIndex = 1;
		totalSize = 0;
		loadAnim();
		setPayment();
		failure_listView.invalidateViews();
		super.onResume();
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.failure_activity);
	}

	@Override
	protected void findAllViewById() {
		failure_listView = (ListView) findViewById(R.id.failure_listView);
		failure_rl_reload = (RelativeLayout) findViewById(R.id.failure_rl_reload);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		failure_rl_nocontent = (RelativeLayout) findViewById(R.id.failure_rl_nocontent);
		loading = (ImageView) findViewById(R.id.loading);
		failure_btn_reload = (Button) findViewById(R.id.failure_btn_reload);
		loadAnimation = (AnimationDrawable) loading.getBackground();
		footerView = getLayoutInflater().inflate(R.layout.list_floor_loading, null);
		coupon_et_code = (EditText) findViewById(R.id.coupon_et_code);
		coupon_btn_code = (Button) findViewById(R.id.coupon_btn_code);
	}

	@Override
	protected void initData() {
		// Starts with the footer removed and isLoadingData cleared, so the first scroll to the end
		// can trigger paging.
		removeFooter();
		loadAnim();
		setPayment();
	}

	@Override
	protected void setListener() {
		failure_btn_reload.setOnClickListener(this);
		coupon_btn_code.setOnClickListener(this);
		failure_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		failure_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				FailureActivity.this.visibleItemCount = visibleItemCount;
				// With firstVisibleItem 10 and 5 visible rows this is 14.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				// Loads the next page when the last row is visible, a response has reported rows,
				// and totalSize exceeds (pageIndex - 2) * 15. After the first page pageIndex is 2,
				// so the bound is 0. After the second page it is 3, so a further load needs
				// totalSize above 15. On the next callback isLoadingData is set, so the else
				// branch removes the footer and clears the flag again. isLoading in setPayment
				// blocks a second request while one is pending.
				if (!isLoadingData
						&& firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalSize > 0
						&& totalSize > (pageIndex - 2) * 15) {
					addFooter();
					setPayment();
				}else{
					removeFooter();
				}

			}
		});
	}

	@Override
	protected void processLogic() {
	}

	/**
	 * Sends the list request for pageIndex; returns at once if one is already pending.
	 */
	private void setPayment(){
		if(isLoading){
			return;
		}else{
			isLoading = true;
		}
		if(list == null){
			list = new ArrayList<FailureEntity>();
		}

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("inPage",String.valueOf(pageIndex)));
		// The page size of 15 here is the same figure onScroll multiplies by.
		nameValuePairs.add(new BasicNameValuePair("readSize",String.valueOf(15)));
		nameValuePairs.add(new BasicNameValuePair("uid", MyApp.getInstance().getUserNo()));
		nameValuePairs.add(new BasicNameValuePair("flag", Constants.flag));
		HttpServerApi httpApi = new HttpServerApi(FailureActivity.this, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/useroper_queryCouponsNotReceiving",
				nameValuePairs, new HttpCallBack() {

					@Override
					public void onSuccess(String data) {
						isLoading = false;
						JSONObject object;
						try {
							object = new JSONObject(data);
							// getInt and getString throw JSONException if dataSize or content is
							// missing, which leads to the reload view.
							totalSize = object.getInt("dataSize");
							String content = object.getString("content");
							// A zero dataSize appends nothing and leaves pageIndex unchanged, so
							// stopAnim shows the empty view if the list is still empty.
							if(totalSize != 0){
								Type projectType = new TypeToken<List<FailureEntity>>(){}.getType();
								List<FailureEntity> infoList = new Gson().fromJson(content, projectType);

								list.addAll(infoList);
								// The first non-empty page creates the adapter over list; later
								// pages only notify it.
								if (adapter == null) {
									adapter = new FailureAdapter(list, FailureActivity.this);
									failure_listView.setAdapter(adapter);
								} else {
									// visibleLastIndex - visibleItemCount + 1 is the first visible
									// row from the last scroll, e.g. 14 - 5 + 1 = 10, so the view
									// stays where the user was.
									failure_listView.setSelection(visibleLastIndex
											- visibleItemCount + 1);
									adapter.notifyDataSetChanged();
								}
								pageIndex++;
							}
							// On a JSON error this line is skipped, and the reload view shows instead.
							stopAnim();
						} catch (JSONException e1) {
							e1.printStackTrace();
							showReload();
						}

					}

					@Override
					public void onFailure() {
						isLoading = false;
						// Hides the empty view so only the reload view is left; onFalse and the
						// JSON error path leave it as it was.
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

	/**
	 * Claims the coupon with the given id for the current user and reloads the list from page 1 on
	 * success; failures go only to HttpCallBack's defaults.
	 */
	private void getPayment(String  couponId){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("uid",MyApp.getInstance().getUserNo()));
		nameValuePairs.add(new BasicNameValuePair("couponid",couponId));
		HttpServerApi httpApi = new HttpServerApi(FailureActivity.this, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/useroper_userReceiveCoupons",
				nameValuePairs, new HttpCallBack() {

					@Override
					public void onSuccess(String data) {
						// Same reset as onResume: the list is rebuilt from page 1 after the claim.
						if(list != null){
							list.clear();
						}
						pageIndex = 1;
						totalSize = 0;
						loadAnim();
						setPayment();
						failure_listView.invalidateViews();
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

	/**
	 * Redeems the code held in dcodeid; on success it reloads the list from page 1, shows a
	 * success toast and clears the code field.
	 */
	private void getExchange(){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("uid",MyApp.getInstance().getUserNo()));
		nameValuePairs.add(new BasicNameValuePair("dcodeid",dcodeid));
		HttpServerApi httpApi = new HttpServerApi(FailureActivity.this, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/useroper_exchangeCoupons",
				nameValuePairs, new HttpCallBack() {

					@Override
					public void onSuccess(String data) {
						if(list != null){
							list.clear();
						}
						pageIndex = 1;
						totalSize = 0;
						loadAnim();
						setPayment();
						failure_listView.invalidateViews();
						//兑换
						ToastUtil.TextToast(FailureActivity.this, "优惠劵兑换成功");
						coupon_et_code.setText("");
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

	/**
	 * Loading state: only the loading layout is visible and its frame animation runs.
	 */
	private void loadAnim(){
		failure_rl_nocontent.setVisibility(View.GONE);
		failure_listView.setVisibility(View.GONE);
		failure_rl_reload.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadAnimation.start();
	}

	/**
	 * Ends loading and shows the list, plus the empty view when list holds no rows. list is
	 * non-null here because setPayment creates it before sending.
	 */
	private void stopAnim(){
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		failure_rl_reload.setVisibility(View.GONE);
		failure_listView.setVisibility(View.VISIBLE);
		if(list.size() == 0){
			failure_rl_nocontent.setVisibility(View.VISIBLE);
		}else{
			failure_rl_nocontent.setVisibility(View.GONE);
		}
	}

	private void showReload(){
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		failure_listView.setVisibility(View.GONE);
		failure_rl_reload.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows the loading footer and marks a page load in progress for onScroll.
	 */
	private void addFooter() {
		isLoadingData = true;
		failure_listView.addFooterView(footerView);
	}

	/**
	 * Any exception from the removal is discarded, so this can be called whether or not the footer
	 * is attached.
	 */
	private void removeFooter() {
		isLoadingData = false;
		try{
			failure_listView.removeFooterView(footerView);
		} catch (Exception e) {}

	}

	// 兑换优惠劵弹窗
	private void getExchangeDiog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FailureActivity.this);
		builder.setTitle("提示");
		builder.setMessage("确定兑换该优惠劵？");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int arg1) {
						getExchange();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int arg1) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	/**
	 * Message what 1 asks the user to confirm claiming the coupon at adapter.selectedPosition in
	 * list, then passes its couponid to getPayment; other values do nothing.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(FailureActivity.this);
				builder.setTitle("提示");
				builder.setMessage("确定领取该优惠劵？");
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int arg1) {
								// The position is read when OK is pressed, not when the message
								// arrived.
								getPayment(list.get(adapter.selectedPosition).getCouponid());
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int arg1) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;

			default:
				break;
			}
			
		};
	};
}
