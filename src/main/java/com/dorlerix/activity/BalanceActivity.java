/*
 * Shows the user's account balance and a list of recharge offers, and starts a payment for the
 * offer the user picks. The init order inherited from BaseActivity runs loadViewLayout,
 * findAllViewById, initData and setListener in turn. initData loads payment settings into
 * Constants, installs the static mHandler2, then requests the offers and the balance. Message 1 on
 * mHandler or message 0 on mHandler2 clears the list and fetches both again. Message 2 on mHandler
 * reads the adapter's selected fields and passes them to getPay. The isLoading flag keeps one
 * offer request in flight at a time, and pageIndex, totalSize and the footer flag decide when
 * scrolling asks for more.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlerix.adapter.BalanceAdapter;
import com.dorlerix.entity.BalanceEntity;
import com.dorlerix.tool.Constants;
import com.dorlerix.util.MyApp;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号余额;
 * 
 */
public class BalanceActivity extends BaseActivity {
	/**
	 * Static so code outside this instance can post message 0 to refresh this screen; it is
	 * replaced with a new Handler each time initData runs.
	 */
	public static Handler mHandler2;
	private ListView listView_balance;
	private ArrayList<BalanceEntity> list;
	private BalanceEntity be;
	private BalanceAdapter adapter;
	/**
	 * Starts true, so the first onScroll takes the else branch, whose removeFooter call clears it;
	 * only after that can scrolling start a load.
	 */
	private boolean isLoadingData = true;
	/**
	 * Starts at 1, grows by one after each parsed offer response and is reset by
	 * refreshProjectList; onScroll treats pages as 15 rows, so after two loads (pageIndex 3) more
	 * is fetched only while totalSize exceeds 30.
	 */
	private int pageIndex = 1;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private int totalSize;
	/**
	 * Set just before an offer request is sent and cleared in both onSuccess and onFailure; while
	 * it is true, getDiscount does nothing.
	 */
	private boolean isLoading = false; // 判断是否正在加载，防止重复提交
	private String name,body,poid,money;
	private TextView tv_text_money;
	private String balance;
	private View footerView;
	/**
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
		/**
		 * Message 1 refreshes the list and the balance; message 2 pays for the offer the adapter
		 * currently marks as selected.
		 */
		public Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//刷新列表和余额
			case 1:
				refreshProjectList();
				getDiscount();
				getBalance();
				break;
			//立即购买下单
			case 2:
				// The price comes from this screen's list at the adapter's index p, while the name
				// and order id come from the adapter's attach and mlid fields.
				int position = adapter.p;
				name = adapter.attach;
				body = "充值";
				poid=adapter.mlid;
				// The static classname on ProjectOrderActivity is set to this screen's name before
				// the payment starts.
				ProjectOrderActivity.classname = "BalanceActivity";
				money = list.get(position).getRecharge();
				getPay(name, poid, money, body);
				break;
			default:
				break;
			}
		};
	};
	
	/*刷新余额列表页*/
	private void refreshProjectList() {
		// Clears in place, keeping the same list object that was passed to the BalanceAdapter
		// constructor, then resets the paging counters and redraws the rows.
		if (list != null) {
			list.clear();
		}
		pageIndex = 1;
		totalSize = 0;
		listView_balance.invalidateViews();
	}
	/**
	 * 加载布局文件;
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.balance_activity);
	}

	/**
	 * 查找控件;
	 */
	@Override
	protected void findAllViewById() {
		listView_balance = (ListView) findViewById(R.id.listView_balance);
		tv_text_money = (TextView) findViewById(R.id.tv_text_money);
	}

	/*数据处理*/
	@Override
	protected void initData() {
		setTitle("账户余额");
		setBackBtnVisibility(true);
		// Fills the static payment fields in Constants that getPay later draws on.
		getPayData();
		//初始化Handler;
		mHandler2 = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					refreshProjectList();
					getDiscount();
					getBalance();
					break;

				default:
					break;
				}
			}
		};
		// First load of the offers and the balance; the same pair runs again on each refresh
		// message.
		getDiscount();
		getBalance();
	}

	/**
	 * 点击监听;
	 * @param id 点击的ID;
	 */
	@Override
	protected void onClick(int id) {
	}
	
	/*监听器*/
	@Override
	protected void setListener() {
		listView_balance.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Keeps the window position so getDiscount can scroll back to the same first row
				// after appending.
				BalanceActivity.this.visibleItemCount = visibleItemCount;
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				// Loads more only when no footer load is pending, the last row is on screen, and
				// totalSize is above the rows already fetched. Example: firstVisibleItem 5 plus 10
				// visible rows is at least a totalItemCount of 15, so the end is reached.
				if (!isLoadingData
						&& firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalSize > 0
						&& totalSize > (pageIndex - 1) * 15) {
					addFooter();
					getDiscount();
				} else {
					removeFooter();
				}
			}
		});
	}

	/**
	 * 业务处理;
	 */
	@Override
	protected void processLogic() {
	}
	/*获取折扣信息*/
	private void getDiscount() {
		// A call made while a request is pending is dropped, not queued.
		if (!isLoading) {
			isLoading = true;
			if (list == null) {
				list = new ArrayList<BalanceEntity>();
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("cid", MerchantActivity.cid));
			HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
			httpApi.sendServerHttpRequest("/UpAction/useroper_queryRechargeDiscount", 
					nameValuePairs,
					new HttpCallBack() {
						@Override
						public void onSuccess(String data) {
							isLoading = false;
							try {
								JSONObject json = new JSONObject(data);
								// Expects a "content" string holding a JSON array whose elements
								// each have price, given and reid. A missing key throws
								// JSONException, which is caught below; rows parsed before it stay
								// in the list, and pageIndex is not advanced.
								String content = json.getString("content");
								JSONArray js = new JSONArray(content);
								for (int i = 0; i < js.length(); i++) {
									//创建实体对象保存数据
									be = new BalanceEntity();
									//获取每个下标对应的Json对象;
									JSONObject jo = (JSONObject) js.get(i);
									//获取充值金额;
									String price = jo.getString("price");
									//获取赠送金额;
									String given = jo.getString("given");
									//获取充值折扣id
									String id = jo.getString("reid");
									be.setRecharge(price);
									be.setGive(given);
									be.setId(id);
									// For example, price 100 and given 20 give the label
									// "买100送20活动".
									be.setName("买"+price+"送"+given+"活动");
									list.add(be);
								}
								// The first response creates the adapter and sizes the ListView to
								// its full content. Later responses scroll back to the old first
								// visible row, since visibleLastIndex - visibleItemCount + 1
								// equals firstVisibleItem: last row 14 with 10 visible gives 14 -
								// 10 + 1 = 5.
								if (adapter == null) {
									adapter = new BalanceAdapter(list, BalanceActivity.this);
									listView_balance.setAdapter(adapter);
									setListViewHeight(listView_balance);
								} else {
									listView_balance.setSelection(visibleLastIndex - visibleItemCount + 1);
									adapter.notifyDataSetChanged();
								}
								pageIndex++;
							} catch (JSONException e) {
								e.printStackTrace();
							}

						};

						@Override
						public void onFailure() {
							// Clears the guard so a later getDiscount can send again.
							isLoading = false;
							super.onFailure();
						}
					});

		}
	}
	/*获取余额*/
	private void getBalance() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs
				.add(new BasicNameValuePair("uid", MyApp.getInstance()
						.getUserNo()));
		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/useroper_queryBalance",
				nameValuePairs, new HttpCallBack() {
					@Override
					public void onSuccess(String data) {
						try {
							// The "content" string holds an object whose "money" value is rounded
							// to two decimals and shown followed by 元.
							JSONObject json = new JSONObject(data);
							String content = json.getString("content");
							JSONObject oj2 = new JSONObject(content);
							//获取用户余额
							balance = oj2.getString("money");
							//显示用户余额
							tv_text_money.setText(MyApp.roundDouble(Double.valueOf(balance), 2)+"元");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure() {

						super.onFailure();
					}
				});
	}
	/**
	 * 底部上拉加载addFooterView
	 */
	private void addFooter() {
		// While the footer is shown, this flag makes onScroll skip loading and call removeFooter
		// instead.
		isLoadingData = true;
		listView_balance.addFooterView(footerView);
	}
	/**
	 * 底部加载进度条的移除removeFooterView
	 */
	private void removeFooter() {
		isLoadingData = false;
		// Any exception from removing the footer is ignored.
		try {
			listView_balance.removeFooterView(footerView);
		} catch (Exception e) {
		}
	}
	
	/*设置listView的高度*/
	private void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Sums each row's measured height plus one divider between each pair of rows and sets that
		// as the ListView height, so all rows show at once. Example: 3 rows of 80 px with a 2 px
		// divider give 240 + 2 * 2 = 244.
		int totalHeight = 0;
		listAdapter.getCount();
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			// measure(0, 0) passes MeasureSpec.UNSPECIFIED on both axes, letting each row report
			// its natural height.
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符占用的高度divider:分隔符
		// params.height最后得到整个ListView完整显示需要的高度
		params.height = totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1);
		// setLayoutParams(params): 为ListView的实例设置此params实例
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
	
	private void getPayData() {
		// Sends no parameters. All five getString calls run before any assignment, so if any key
		// is missing, none of the Constants fields change.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/order_getPayInfo",
				nameValuePairs, new HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				try { 
					JSONObject json = new JSONObject(data);
					String content = json.getString("content");
					JSONObject oj2 = new JSONObject(content);
					//partner
					String partner = oj2.getString("PARTNER");
					//RSA私钥
					String rsa_private = oj2.getString("RSA_PRIVATE");
					//微信appid
					String app_id = oj2.getString("APPID");
					//微信商户号
					String mch_id = oj2.getString("MCH_ID");
					//微信支付密钥
					String pai_key = oj2.getString("API_KEY");
					Constants.PARTNER = partner;
					Constants.RSA_PRIVATE =rsa_private;
					Constants.APP_ID = app_id;
					Constants.MCH_ID = mch_id;
					Constants.API_KEY = pai_key;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure() {

				super.onFailure();
			}
		});
	}
}
