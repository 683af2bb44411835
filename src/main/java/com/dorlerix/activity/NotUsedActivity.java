/*
 * Lists the user's unused coupons, fetched page by page from the server, lets the user redeem a
 * coupon code, and returns the chosen coupons to the parent activity. setPayment requests page
 * pageIndex with 15 rows per page and appends the parsed entries to list. The scroll listener
 * calls it again near the end while rows remain, and onResume or a successful redemption reset
 * list, pageIndex and totalSize before loading page 1. A what-0 message on the static mHandler
 * turns the selected entries into the result and finishes. loadAnim, stopAnim and showReload
 * switch between the loading, list, empty and reload views.
 */
package com.dorlerix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import com.dorlerix.adapter.NotusedAdapter;
import com.dorlerix.entity.NoUsedEntity;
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

public class NotUsedActivity extends BaseActivity {
	private RelativeLayout notused_rl_nocontent, notused_rl_reload;
	private RelativeLayout loadingLayout;
	private ImageView loading;
	private AnimationDrawable loadAnimation;
	private ListView notused_listView;
	private NotusedAdapter adapter = null;
	private View footerView;
	private Button notused_btn_reload, coupon_btn_code;
	private EditText coupon_et_code;
	private ArrayList<NoUsedEntity> list;
	/**
	 * Code typed by the user, read when the redeem button is pressed and sent by getExchange.
	 */
	private String dcodeid;
	/**
	 * Next page to request, starting at 1; raised by one after each parsed page, so it is 2 once
	 * the first page is shown.
	 */
	private int pageIndex = 1;
	/**
	 * True while the footer is attached; the scroll listener only requests more when it is false.
	 * removeFooter in initData clears this initial true.
	 */
	private boolean isLoadingData = true;
	/**
	 * dataSize from the latest response; zero until one arrives or after a reset.
	 */
	private int totalSize;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private boolean isLoading = false;
	private ArrayList<Integer> array_positions;
	/**
	 * Public and static; assigned in initData, so it is null before the first instance runs and
	 * then refers to the newest instance's handler.
	 */
	public static Handler mHandler;

	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.coupon_btn_code:// 兑换
			dcodeid = coupon_et_code.getText().toString();
			// An empty code never opens the confirmation dialog.
			if (!dcodeid.equals("")) {
				getExchangeDiog();
			}
			break;
		case R.id.notused_btn_reload:// 加载
			loadAnim();
			setPayment();
			break;
		}
	}

	@Override
	protected void onResume() {
		// Resets paging so each resume shows a fresh first page instead of appending to the old
		// entries.
		if (list != null) {
			list.clear();
		}
		pageIndex = 1;
		totalSize = 0;
		loadingDialog.show();
		loadAnim();
		setPayment();
		loadingDialog.dismiss();
		notused_listView.invalidateViews();
		super.onResume();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.notused_activity);
	}

	@Override
	protected void findAllViewById() {
		notused_listView = (ListView) findViewById(R.id.notused_listView);
		notused_rl_reload = (RelativeLayout) findViewById(R.id.notused_rl_reload);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		notused_rl_nocontent = (RelativeLayout) findViewById(R.id.notused_rl_nocontent);
		loading = (ImageView) findViewById(R.id.loading);
		notused_btn_reload = (Button) findViewById(R.id.notused_btn_reload);
		loadAnimation = (AnimationDrawable) loading.getBackground();
		footerView = getLayoutInflater()
				.inflate(R.layout.list_floor_loading, null);
		coupon_et_code = (EditText) findViewById(R.id.coupon_et_code);
		coupon_btn_code = (Button) findViewById(R.id.coupon_btn_code);
	}

	@Override
	protected void initData() {
		// Clears isLoadingData so scrolling can request more pages once the first page arrives.
		removeFooter();
		loadAnim();
		setPayment();
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					array_positions = arrayList();
					// Two selections are combined only if both have usemode "Composition";
					// otherwise a hint is shown and nothing is returned.
					if (array_positions.size() == 2) {// 判断是否能叠加
						if ((list.get(array_positions.get(0)).getUsemode())
								.equals("Composition")
								&& (list.get(array_positions.get(1))
										.getUsemode()).equals("Composition")) {
							Bundle bundle = new Bundle();
							// Example: ids A and B with money "5" and "10.5" give id "A;B" and
							// couponMoney "15.5". Each money string must parse as a double or
							// Double.valueOf throws.
							String s = list.get(array_positions.get(0))
									.getCouponid()
									+ ";"
									+ list.get(array_positions.get(1))
											.getCouponid();
							double l = Double.valueOf(list.get(
									array_positions.get(0)).getMoney())
									+ Double.valueOf(list.get(
											array_positions.get(1)).getMoney());
							bundle.putString("id", s);
							bundle.putString("couponMoney", String.valueOf(l));
							bundle.putString("zhang", "你选择了两张优惠券");
							Intent intent = new Intent();
							intent.putExtras(bundle);

							// Constants.ids receives the same coupon ids as a list, next to the
							// ";"-joined string put in the intent.
							ArrayList<String> ntids = new ArrayList<String>();
							for (int i = 0; i < array_positions.size(); i++) {
								ntids.add(list.get(array_positions.get(i))
										.getCouponid());
							}
							Constants.ids = ntids;

							// The result is set on the hosting parent activity, not on this one.
							getParent().setResult(RESULT_OK, intent);
							finish();
						} else {
							ToastUtil.TextToast(NotUsedActivity.this, "请选择可叠加的优惠券一起使用");
						}
					} else if (array_positions.size() == 1) {
						Bundle bundle = new Bundle();
						String s = list.get(array_positions.get(0))
								.getCouponid();

						bundle.putString("id", s);
						// The money is parsed and formatted again, so "8" is returned as "8.0".
						bundle.putString(
								"couponMoney",
								String.valueOf(Double.valueOf(list.get(
										array_positions.get(0)).getMoney())));
						bundle.putString("id", s);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						ArrayList<String> ntids = new ArrayList<String>();
						for (int i = 0; i < array_positions.size(); i++) {
							ntids.add(list.get(array_positions.get(i))
									.getCouponid());
						}
						Constants.ids = ntids;
						getParent().setResult(RESULT_OK, intent);
						finish();

					} else if (array_positions.size() < 1) {
						Bundle bundle = new Bundle();
						String s = "";

						double l = 0;
						bundle.putString("couponMoney", String.valueOf(l));
						bundle.putString("id", s);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						ArrayList<String> ntids = new ArrayList<String>();
						for (int i = 0; i < array_positions.size(); i++) {
							ntids.add(list.get(array_positions.get(i))
									.getCouponid());
						}
						Constants.ids = ntids;
						getParent().setResult(RESULT_OK, intent);
						finish();
					} else {
						// Reached for three or more selections.
						ToastUtil.TextToast(NotUsedActivity.this, "最多只能使用两张优惠券");
					}
					break;
				default:
					break;
				}
			}

		};
	}

	@Override
	protected void setListener() {
		notused_btn_reload.setOnClickListener(this);
		coupon_btn_code.setOnClickListener(this);
		notused_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}
		});
		notused_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				NotUsedActivity.this.visibleItemCount = visibleItemCount;
				// Index of the last visible row, e.g. first 10 with 5 visible gives 14; onSuccess
				// uses it to keep the scroll position.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				// Loads only when no footer load is pending, the last row is visible and the
				// server reported rows. totalSize > (pageIndex - 2) * 15: after page 1 pageIndex
				// is 2, so any totalSize above 0 passes; after page 2 it must exceed 15.
				if (!isLoadingData
						&& (firstVisibleItem + visibleItemCount) >= totalItemCount
						&& totalSize > 0
						&& totalSize > ((pageIndex - 2) * 15)) {
					addFooter();
					setPayment();
				} else {
					// Every other scroll event detaches the footer and clears isLoadingData.
					removeFooter();
				}

			}
		});
	}

	@Override
	protected void processLogic() {

	}

	private void setPayment() {
		// isLoading blocks a second concurrent request. onSuccess, onFailure and onFalse clear it.
		if (!isLoading) {
			isLoading = true;

			if (list == null) {
				list = new ArrayList<NoUsedEntity>();
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// readSize 15 must match the 15 in the scroll listener's page check.
			nameValuePairs.add(new BasicNameValuePair("inPage", String
					.valueOf(pageIndex)));
			nameValuePairs.add(new BasicNameValuePair("readSize", String
					.valueOf(15)));
			nameValuePairs.add(new BasicNameValuePair("uid", MyApp.getInstance()
					.getUserNo()));
			nameValuePairs.add(new BasicNameValuePair("flag", Constants.flag));
			final HttpServerApi httpApi = new HttpServerApi(this,
					HttpRequest.HttpMethod.POST);
			httpApi.sendServerHttpRequest("/UpAction/useroper_queryCouponsNotUsed",
					nameValuePairs, new HttpCallBack() {
						@Override
						public void onSuccess(String data) {
							isLoading = false;
							JSONObject object;
							try {
								object = new JSONObject(data);
								// dataSize drives the paging check; content holds a JSON array
								// that Gson turns into NoUsedEntity objects.
								totalSize = object.getInt("dataSize");
								String content = object.getString("content");
								Type listType = new TypeToken<List<NoUsedEntity>>() {
								}.getType();
								// 将json格式转换成list对象
								List<NoUsedEntity> infoList = new Gson()
										.fromJson(content, listType);
								list.addAll(infoList);
								// The first page creates and binds the adapter; later pages reuse
								// it and jump back to the row that was first visible, e.g. 14 - 5
								// + 1 = 10.
								if (adapter == null) {
									adapter = new NotusedAdapter(
											list, NotUsedActivity.this);
									notused_listView.setAdapter(adapter);
								} else {
									notused_listView
											.setSelection(visibleLastIndex
													- visibleItemCount + 1);
									adapter.notifyDataSetChanged();
								}
								// Advanced only after a successful parse, so a failed page is
								// requested again with the same index.
								pageIndex++;
								stopAnim();
							} catch (JSONException e) {
								e.printStackTrace();
								showReload();
							}
						}

						@Override
						public void onFailure() {
							isLoading = false;
							notused_rl_nocontent.setVisibility(View.GONE);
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

	private void getExchange() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", MyApp.getInstance()
				.getUserNo()));
		nameValuePairs.add(new BasicNameValuePair("dcodeid", dcodeid));
		final HttpServerApi httpApi = new HttpServerApi(this, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/useroper_exchangeCoupons",
				nameValuePairs, new HttpCallBack() {

					@Override
					public void onSuccess(String data) {
						// A successful redemption reloads from page 1 so the new coupon is listed,
						// then empties the code field.
						if (list != null) {
							list.clear();
						}
						pageIndex = 1;
						totalSize = 0;
						loadAnim();
						setPayment();
						notused_listView.invalidateViews();
						ToastUtil.TextToast(NotUsedActivity.this, "优惠券兑换成功");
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
	 * 动画开始
	 */
	private void loadAnim() {
		// Hides every content view so only the spinner shows until stopAnim or showReload runs.
		notused_rl_nocontent.setVisibility(View.GONE);
		notused_listView.setVisibility(View.GONE);
		notused_rl_reload.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadAnimation.start();
	}

	/**
	 * 动画结束
	 */
	private void stopAnim() {
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		notused_rl_reload.setVisibility(View.GONE);
		notused_listView.setVisibility(View.VISIBLE);
		// An empty result also shows the no-content view.
		if (list.size() == 0) {
			notused_rl_nocontent.setVisibility(View.VISIBLE);
		} else {
			notused_rl_nocontent.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载失败
	 */
	private void showReload() {
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		notused_listView.setVisibility(View.GONE);
		notused_rl_reload.setVisibility(View.VISIBLE);
	}

	/**
	 * Setting isLoadingData stops onScroll from starting more requests while the footer is
	 * attached.
	 */
	private void addFooter() {
		isLoadingData = true;
		notused_listView.addFooterView(footerView);
	}

	private void removeFooter() {
		isLoadingData = false;
		// Any exception from removeFooterView is ignored, so this can be called whether or not the
		// footer is attached.
		try {
			notused_listView.removeFooterView(footerView);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns positions in list, not coupon ids, of selected entries in ascending order.
	 */
	private ArrayList<Integer> arrayList() {
		ArrayList<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isSelected()) {// 选中项位置
				positions.add(i);
			}
		}
		return positions;
	}

	private void getExchangeDiog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定兑换该优惠券？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The redemption request is sent only after the user confirms.
				getExchange();

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
