/*
 * Finds the device's city with the Baidu location SDK, matches that city name to a server city id,
 * then loads merchant listings page by page into a ListView that has an auto-rotating banner as
 * its header. initData calls getposition; MyLocationListener receives the fix, stores the
 * coordinates and city, and calls setCity, which looks up cid and, on a match, shows the loading
 * layer and calls getProjectList. Further pages of 15 are requested from onScroll when the list
 * bottom is reached and the server's dataSize exceeds what has been requested so far. cid,
 * latitude and longitude are public static, and the detected city lives in static
 * CityListActivity.city, so these values outlive this instance. onResume reloads from page 1
 * whenever cid is set.
 */
package com.dorlerix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlerix.adapter.MerchantAdapter;
import com.dorlerix.entity.CitysEntity;
import com.dorlerix.entity.MerchantEntity;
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

/**
 * initData calls removeFooter and init, which use views and the footer found in findAllViewById,
 * so findAllViewById must have run before initData.
 */
public class MerchantActivity extends BaseActivity {
	/********************* 界面组件 *********************/
	private String title_name = "商家";
	private View footerView;
	private ListView technician_listview;
	private AnimationDrawable loadAnimation;
	private ImageView loading;
	private RelativeLayout loadingLayout;
	private Button technician_btn_reload;
	private RelativeLayout technician_rl_nocontent, technician_rl_reload;
	private TextView title_tv_position;
	private LayoutInflater inflater = null;

	/********************* 工具类 *********************/
	private boolean isLoadingData = true;
	/**
	 * One-based page number sent as inPageSize; it rises by one after each successful page and is
	 * reset to 1 in onResume.
	 */
	private int pageIndex = 1;
	/**
	 * List position of the last visible row, header included; getProjectList uses it with
	 * visibleItemCount to keep the scroll position after new rows are appended.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Server-reported total (dataSize); while it is zero, onScroll never requests another page.
	 */
	private int totalSize;
	private int visibleItemCount;

	/********************* 其他 *********************/
	private MerchantAdapter adapter;
	/**
	 * Set while a merchant request is outstanding, so the many onScroll calls during one scroll
	 * send at most one request.
	 */
	private boolean isLoading = false;
	private ArrayList<MerchantEntity> list;
	private ArrayList<CitysEntity> clist;
	private String citys;
	/**
	 * Null means no server city matched the detected one; onResume and setCity only load merchants
	 * when it is non-null.
	 */
	public static String cid = null;
	public static double latitude;
	public static double longitude;

	@Override
	protected void onClick(int v) {
		switch (v) {

		// Opens the city picker, passing the currently detected city.
		case R.id.title_ll_position:
			Intent xg = new Intent(this, CityListActivity.class);
			xg.putExtra("city", CityListActivity.city);
			startActivityForResult(xg, 1);

			break;

		// Retries the current pageIndex, because pageIndex is only advanced on a successful
		// response.
		case R.id.technician_btn_reload:
			loadAnim();
			getProjectList();
			break;

		}

	}

	@Override
	protected void onResume() {
		// Clears the rows and paging state before refetching page 1, so the results for the
		// current cid replace the old ones rather than being appended to them.
		if (cid != null) {
			if (CityListActivity.city != null) {
				title_tv_position.setText(CityListActivity.city);
			}

			if (list != null) {
				list.clear();
			}
			pageIndex = 1;

			totalSize = 0;
			loadAnim();
			getProjectList();
			technician_listview.invalidateViews();
		}
		super.onResume();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.technician_activity);
	}

	@Override
	protected void findAllViewById() {
		technician_listview = (ListView) findViewById(R.id.technician_listview);
		inflater = LayoutInflater.from(this);
		// 引入头部
		View view = inflater.inflate(R.layout.activity_view_banner, null);
		// The header is non-selectable and takes list position 0, so every merchant row's list
		// position is one higher than its index in list.
		technician_listview.addHeaderView(view, null, false);

		technician_rl_reload = (RelativeLayout) findViewById(R.id.technician_rl_reload);// 网络错误
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);// 内容加载层
		technician_rl_nocontent = (RelativeLayout) findViewById(R.id.technician_rl_nocontent);// 无数据
		loading = (ImageView) findViewById(R.id.loading);
		technician_btn_reload = (Button) findViewById(R.id.technician_btn_reload);
		// The loading image's background must be an AnimationDrawable or this cast throws.
		loadAnimation = (AnimationDrawable) loading.getBackground();
		// Inflated once and reused by addFooter and removeFooter for the "loading more" row.
		footerView = this.getLayoutInflater().inflate(
				R.layout.list_floor_loading, null);
		title_tv_position = (TextView) findViewById(R.id.title_tv_position);
	}

	@Override
	protected void initData() {
		setTitle(title_name);
		setCityBtnVisibility(true);
		setMsgBtnVisibility(true);
		// Besides detaching the footer, this clears isLoadingData, which starts as true, so
		// scroll-driven paging is enabled.
		removeFooter();
		clist = new ArrayList<CitysEntity>();
		// Location runs asynchronously; merchants are requested only later, from setCity, once a
		// city id is known.
		getposition();
		init();

		// 每2秒自动切换到下一张广告图
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					if (isStop == true) {
						break;
					} else {
						SystemClock.sleep(2000);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mViewPager.setCurrentItem(mViewPager
										.getCurrentItem() + 1);

							}
						});
					}
				}
			}
		}).start();

	}

	@Override
	protected void setListener() {

		technician_btn_reload.setOnClickListener(this);

		technician_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				MerchantActivity.this.visibleItemCount = visibleItemCount;
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

				// Example: after two successful pages, pageIndex is 3, so 30 rows have been
				// requested; with totalSize 42 another page is fetched, but with totalSize 30 it
				// is not. Any scroll that fails the test removes the footer and clears
				// isLoadingData again.
				if (!isLoadingData
						&& firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalSize > 0
						&& totalSize > (pageIndex - 1)
								* 15) {
					addFooter();
					getProjectList();
				} else {
					removeFooter();
				}
			}
		});
	}

	@Override
	protected void processLogic() {

	}

	/**
	 * The isLoading guard drops calls made while a request is pending. Success clears isLoading,
	 * appends the parsed page, creates the adapter on first use, advances pageIndex and toggles
	 * the empty view. Failure clears isLoading and shows the reload layer.
	 */
	private void getProjectList() {
		if (!isLoading) {
			isLoading = true;
			if (list == null) {
				list = new ArrayList<MerchantEntity>();
			}

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// inPageSize carries the page number and readSize the fixed page size; the 15 must
			// match the 15 used in onScroll.
			nameValuePairs.add(new BasicNameValuePair("inPageSize", String
					.valueOf(pageIndex)));
			nameValuePairs.add(new BasicNameValuePair("readSize", String
					.valueOf(15)));
			// The device coordinates are sent along with cid and paging.
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
			nameValuePairs.add(new BasicNameValuePair("longitude", String
					.valueOf(longitude)));
			nameValuePairs.add(new BasicNameValuePair("latitude", String
					.valueOf(latitude)));
			HttpServerApi httpApi = new HttpServerApi(context,
					HttpRequest.HttpMethod.POST);
			httpApi.sendServerHttpRequest(
					"/UpAction/shop_getShopInfoListToLonLat", nameValuePairs,
					new HttpCallBack() {

						@Override
						public void onSuccess(String data) {
							isLoading = false;
							JSONObject obj;
							try {
								obj = new JSONObject(data);
								// dataSize is the server's total count, not the size of this page.
								totalSize = obj.getInt("dataSize");
								String content = obj.getString("content");

								Type type = new TypeToken<List<MerchantEntity>>() {
								}.getType();
								List<MerchantEntity> infoList = new Gson()
										.fromJson(content, type);
								list.addAll(infoList);

								if (adapter == null) {
									adapter = new MerchantAdapter(list, MerchantActivity.this);
									technician_listview.setAdapter(adapter);
								} else {

									// Example: with visibleLastIndex 16 and visibleItemCount 8,
									// the selection goes to position 9, the row that was first
									// visible, so appending does not jump the list.
									technician_listview
											.setSelection(visibleLastIndex
													- visibleItemCount + 1); // 设置选中项
									adapter.notifyDataSetChanged();
								}

								pageIndex += 1;
								if (list.size() == 0) {
									technician_rl_nocontent
											.setVisibility(View.VISIBLE); // 无数据
								} else {
									technician_rl_nocontent
											.setVisibility(View.GONE);
								}

								stopAnim();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure() {
							isLoading = false;
							technician_rl_nocontent.setVisibility(View.GONE);
							showReload();
							super.onFailure();
						}

					});
		}

	}

	/**
	 * loadAnim, stopAnim and showReload each show exactly one of three layers: the loading
	 * animation, the list or the reload panel.
	 */
	private void loadAnim() {
		technician_listview.setVisibility(View.GONE);
		technician_rl_reload.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadAnimation.start();
	}

	private void stopAnim() {
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		technician_rl_reload.setVisibility(View.GONE);
		technician_listview.setVisibility(View.VISIBLE);
	}

	private void showReload() {
		loadAnimation.stop();
		loadingLayout.setVisibility(View.GONE);
		technician_listview.setVisibility(View.GONE);
		technician_rl_reload.setVisibility(View.VISIBLE);
	}

	private void addFooter() {
		isLoadingData = true;
		technician_listview.addFooterView(footerView);
	}

	/**
	 * Detaching is wrapped in a try because the footer is often not attached, for example on the
	 * first call from initData.
	 */
	private void removeFooter() {
		isLoadingData = false;
		try {
			technician_listview.removeFooterView(footerView);
		} catch (Exception e) {

		}
	}

	/*********************************************************************************** 广告位 ****************************************************************************************************************************************************/

	private LinearLayout llPointGroup;
	private List<ImageView> mImageList;
	private ViewPager mViewPager;
	/* 之前选中的位置 */
	private int previousPointEnale = 0;
	/* 图片id数组 */
	int[] imageIds = new int[] { R.drawable.banner1, R.drawable.banner2,
			R.drawable.banner3, R.drawable.banner4, R.drawable.banner5, };

	/**
	 * Set in onDestroy and polled by the rotation thread started in initData.
	 */
	private boolean isStop = false;

	@Override
	protected void onDestroy() {
		// 停止广告轮播线程
		isStop = true;
		super.onDestroy();
	}

	/**
	 * Builds one ImageView and one 10×10 dot per image id. The pager starts near the middle of its
	 * huge count, rounded to a multiple of the image count: 1073741823 minus (1073741823 % 5 = 3)
	 * gives 1073741820, which maps to image 0.
	 */
	private void init() {
		llPointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
		mImageList = new ArrayList<ImageView>();
		for (int i = 0; i < imageIds.length; i++) {
			ImageView mImageView = new ImageView(this);
			mImageView.setBackgroundResource(imageIds[i]);
			mImageList.add(mImageView);
			View view = new View(this);
			view.setBackgroundResource(R.drawable.point_background);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
			params.leftMargin = 10;

			view.setLayoutParams(params);

			view.setEnabled(false);
			llPointGroup.addView(view);
		}
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new MyAdapter());
		// Enables the first dot to match the starting image 0, which agrees with
		// previousPointEnale starting at 0.
		llPointGroup.getChildAt(0).setEnabled(true);
		mViewPager.setOnPageChangeListener(new MyListener());
		int index = Integer.MAX_VALUE / 2;
		index = index - index % mImageList.size();
		mViewPager.setCurrentItem(index);
	}



	private class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Maps the virtual page to an image index and moves the enabled state from the old dot
			// to this one.
			int newPosition = position % imageIds.length;
			// 把之前的禁用
			llPointGroup.getChildAt(previousPointEnale).setEnabled(false);
			// 设置当前的位置可用
			llPointGroup.getChildAt(newPosition).setEnabled(true);
			previousPointEnale = newPosition;

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			// The near-endless count lets the pager keep scrolling in either direction;
			// instantiateItem and destroyItem fold each position back onto a real image.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Removes the same shared ImageView that instantiateItem added for this position,
			// found by the same modulo.
			container.removeView(mImageList.get(position
					% mImageList.size()));

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The views are shared: every position with the same remainder reuses one ImageView
			// from mImageList.
			container.addView(mImageList.get(position
					% mImageList.size()));
			return mImageList.get(position % mImageList.size());
		}
	}

	/**
	 * 获取当前位置
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	/**
	 * Shows the loading dialog and clears any previous city and cid, so setCity matches only
	 * against this fix. Coordinates are requested as bd09ll with address detail included, and the
	 * result arrives in MyLocationListener.
	 */
	private void getposition() {
		loadingDialog.show();
		CityListActivity.city = null;
		cid = null;
		// 声明LocationClient类
		mLocationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		mLocationClient.registerLocationListener(myListener);
		// 配置定位SDK参数
		LocationClientOption option = new LocationClientOption();
		// 设置定位模式
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 返回的定位结果是百度经纬度，默认值gcj02
		option.setCoorType("bd09ll");
		// 返回的定位结果包含地址信息
		option.setIsNeedAddress(true);
		// 返回的定位结果包含手机机头的方向
		option.setNeedDeviceDirect(true);
		// 设置定位参数
		mLocationClient.setLocOption(option);
		// 开启定位
		mLocationClient.start();

	}

	/**
	 * 网络请求当前位置城市
	 */
	private void setCity() {
		// Requests the full city list with no parameters. Each name is compared with the detected
		// city; a match sets cid and starts merchant loading. With no detected city the picker
		// opens; an unserved city opens the picker with a notice. An empty list or a failed
		// request shows the exit dialog.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		HttpServerApi httpApi = new HttpServerApi(this,
				HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/userlogin_getCityInfos",
				nameValuePairs, new HttpCallBack() {

					@Override
					public void onSuccess(String data) {
						JSONObject obj;
						try {
							obj = new JSONObject(data);
							String content = obj.getString("content");
							Type type = new TypeToken<List<CitysEntity>>() {
							}.getType();
							List<CitysEntity> infoList = new Gson().fromJson(
									content, type);
							// Appends to whatever clist already holds.
							clist.addAll(infoList);
							if (clist.size() <= 0) {
								dialog();
							}
							// The list is loaded once, after the loop, so the request carries the
							// matched city's cid.
							for (int i = 0; i < clist.size(); i++) {

								if (CityListActivity.city != null) {
									if (clist.get(i).getCname()
											.equals(CityListActivity.city)) {
										cid = clist.get(i).getCid();
										ToastUtil.TextToast(
												MerchantActivity.this, "当前城市："
														+ clist.get(i)
																.getCname());
										title_tv_position.setText(CityListActivity.city);
									}
								}

							}
							// cid is non-null here only if a name matched, because getposition
							// cleared it before locating.
							if (cid != null) {
								loadAnim();
								getProjectList();
							}

							if (CityListActivity.city == null) {
								if (clist.size() > 0) {
									Intent intent3 = new Intent(
											MerchantActivity.this,
											CityListActivity.class);
									intent3.putExtra("classname", "MainActivity");
									startActivity(intent3);
								}
							}

							if (CityListActivity.city != null) {
								if (clist.size() > 0) {
									if (cid == null) {
										Intent intent4 = new Intent(
												MerchantActivity.this,
												CityListActivity.class);
										intent4.putExtra("classname",
												"MainActivity");
										startActivity(intent4);
										ToastUtil.TextToast(
												MerchantActivity.this,
												"您所在的地区不在服务范围，请选择其他城市查看");
									}
								}

							}

							// Reached only when the response parses; the failure callbacks dismiss
							// the dialog themselves.
							loadingDialog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure() {
						super.onFailure();
						loadingDialog.dismiss();
						if (clist.size() <= 0) {
							dialog();
						}
					}

					@Override
					public void onFalse() {
						super.onFalse();
						loadingDialog.dismiss();
						if (clist.size() <= 0) {
							dialog();
						}
					};

				});
	}

	/**
	 * 无法定位到当前位置时，弹出退出对话框，点击确定，退出程序
	 */
	private void dialog() {
		// The dialog cannot be cancelled, so the only way out is its button, which calls MyApp's
		// exit.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MerchantActivity.this);
		builder.setTitle("提示");
		builder.setMessage("无法确定您所在的位置");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyApp.getInstance().exit();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * 实现BDLocationListener接口,BDLocationListener为结果监听接口，异步获取当前城市和当前的经纬度
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The city may be null, in which case setCity later sends the user to the picker.
			citys = location.getCity();
			// Stored in the static fields that getProjectList sends with every page request.
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			CityListActivity.city = citys;
			setCity();
		}
	}

}
