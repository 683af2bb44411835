/*
 * Lets the user pick a place on a Baidu map and save it as a contact address on the server, then
 * returns it to the caller. initData builds the search objects and starts location updates. The
 * first fix centres the map, and every finished pan reverse-geocodes the centre to fill lv_address
 * with nearby places. Typing in the street box asks for suggestions in the current city, and
 * picking one geocodes it and moves the map. The latitude and longitude strings are shared state:
 * a place tap or a geocode writes them, and setProjectList reads them when the OK icon posts the
 * address.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.dorlerix.adapter.BaiDuAdapter;
import com.dorlerix.util.CenterIcon;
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
 * 添加地址
 */
public class AddAddressActivity extends BaseActivity implements
		OnGetGeoCoderResultListener,OnGetPoiSearchResultListener,OnGetSuggestionResultListener {

	// 地址
	private String title_address = "添加地址";

	private ImageView title_iv_ok;

	private BaiduMap mBaiduMap;
	private MapView mMapView;
	// 地址列表
	private ListView lv_address;
	// 百度地图适配器adapter
	private BaiDuAdapter badapter;
	// 百度地图详细位置list
	private List<PoiInfo> list;
	// 编辑框
	private AutoCompleteTextView edit_street;
	private EditText edit_detailed;

	// 搜索相关
	private SuggestionSearch mSuggestionSearch = null;
	/**
	 * One geocoder serves both directions: forward geocoding for a picked suggestion and reverse
	 * geocoding for each map move. Both answers come back to this activity.
	 */
	private GeoCoder mCoder = null;
	/**
	 * Replaced by a fresh adapter on every non-null suggestion result, so the one built in
	 * initData only covers the time before the first result.
	 */
	private ArrayAdapter<String> sugAdapter = null;
	// 地图缩放等级
	private float zoomLevel = 14.5f;

	// 当前地点纬度
	private double mCurrentLantitude = 0.0;
	// 当前地点经度
	private double mCurrentLongitude = 0.0;

	/**
	 * Receives a fix about every 10 seconds, as set by setScanSpan in initData.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;

	// 定位信息
	private String mCurrentCity = null;
	// 是否首次定位
	boolean isFirstLoc = true;
	/**
	 * Stay null until a place is tapped or a geocode succeeds. Panning alone only updates
	 * myCentureLatitude/Longitude and never copies the centre into these.
	 */
	private String latitude;
	private String longitude;

	/**
	 * The OK icon is the only id handled.
	 */
	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.title_iv_ok:
			setProjectList();
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		// The map SDK is initialized before setContentView, because the inflated layout holds a
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.addaddress_activity);
		toastStr = "添加中...";
	}

	/**
	 * Empties and drops the current suggestion adapter. Does nothing if it is already null.
	 */
	private void clearAdapter() {
		if (sugAdapter != null) {
			sugAdapter.clear();
			sugAdapter.notifyDataSetChanged();
			sugAdapter = null;
		}
	}

	/**
	 * Stops location updates and releases the map view and the three search objects, all of which
	 * findAllViewById and initData create.
	 */
	protected void onDestroy() {
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		mMapView.onDestroy();
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		mCoder.destroy();
		super.onDestroy();
	}

	@Override
	protected void findAllViewById() {
		edit_street = (AutoCompleteTextView) findViewById(R.id.edit_street);
		title_iv_ok = (ImageView) findViewById(R.id.title_iv_ok);
		mMapView = (MapView) findViewById(R.id.bmapView);
		lv_address = (ListView) findViewById(R.id.lv_address);
		edit_detailed = (EditText) findViewById(R.id.edit_detailed);

	}

	@Override
	protected void initData() {
		setTitle(title_address);
		setOkBtnVisibility(true);
		setBackBtnVisibility(true);
		// 初始化搜索模块，注册事件监听
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		mCoder = GeoCoder.newInstance();
		// Starts empty so the street box has an adapter before the first suggestion arrives.
		sugAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		edit_street.setAdapter(sugAdapter);

		mBaiduMap = mMapView.getMap();
		// 地图移动时图标显示在中央
		CenterIcon centerIcon = new CenterIcon(AddAddressActivity.this,mMapView);
		// Added to the window on top of the layout, so the icon overlays the map view.
		this.getWindow().addContentView(centerIcon,
				new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT));
		// The zoom is set first so that the later newLatLng animations only move the centre and
		// keep the 14.5 level.
		MapStatusUpdate msu1 = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.setMapStatus(msu1);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// 10000 ms between fixes. setIsNeedAddress is needed so location.getCity() can fill
		// mCurrentCity.
		option.setScanSpan(10000); // 设置定位间隔
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		// Started only after the listener and options are in place, so no early fix is missed or
		// gathered with default settings.
		mLocClient.start();

	}

	@Override
	protected void setListener() {
		// position indexes the list from the latest reverse geocode, the same list that backs the
		// adapter.
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				edit_street.setText(list.get(position).address);
				latitude = String.valueOf(list.get(position).location.latitude);
				longitude = String.valueOf(list.get(position).location.longitude);
			}
		});
		title_iv_ok.setOnClickListener(this);

		// 设置百度地图状态变化监听
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			public void onMapStatusChangeStart(MapStatus status) {
			}

			public void onMapStatusChangeFinish(MapStatus status) {

				updateMapState(status);
			}

			public void onMapStatusChange(MapStatus status) {

			}
		});

		// 初始化搜索地址模块，注册地址事件处理监听
		mCoder.setOnGetGeoCodeResultListener(this);

		edit_street.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence cs, int start,
					int before, int count) {

			}

			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				// Empty text sends no request. mCurrentCity is still null until the first location
				// fix arrives.
				if (cs.length() > 0) {
					// 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
					mSuggestionSearch
							.requestSuggestion((new SuggestionSearchOption())
									.city(mCurrentCity)
									.keyword(cs.toString()));
				}
			}

			public void afterTextChanged(Editable e) {

			}
		});

		edit_street.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// index refers to the adapter that is current when the item is tapped.
				mCoder.geocode((new GeoCodeOption()).city(mCurrentCity).address(
						sugAdapter.getItem(index)));

			}
		});

	}

	@Override
	protected void processLogic() {

	}

	private void setProjectList() {

		String uid = MyApp.getInstance().getUserNo();
		// The two boxes are joined with no separator: "Street A" plus "Room 3" gives "Street ARoom
		// 3". The warning appears only when both are empty.
		String addresss = edit_street.getText().toString()
				+ edit_detailed.getText().toString();
		if (TextUtils.isEmpty(addresss)) {
			Toast.makeText(AddAddressActivity.this, "请输入详细地址", Toast.LENGTH_SHORT)
					.show();
			edit_street.requestFocus();
		} else {
			// Every outcome path closes the dialog: success, parse error, onFailure and onFalse.
			loadingDialog.show();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(
					"userInfoAttribute.uid.uid", uid));
			nameValuePairs.add(new BasicNameValuePair(
					"userInfoAttribute.addressScq", mCurrentCity));
			nameValuePairs.add(new BasicNameValuePair(
					"userInfoAttribute.address", addresss));
			nameValuePairs.add(new BasicNameValuePair("readType", "address"));
			nameValuePairs.add(new BasicNameValuePair(
					"userInfoAttribute.latitude", latitude)); // 纬度
			nameValuePairs.add(new BasicNameValuePair(
					"userInfoAttribute.longitude", longitude)); // 经度

			HttpServerApi httpApi = new HttpServerApi(context,
					HttpRequest.HttpMethod.POST);
			httpApi.sendServerHttpRequest("/UpAction/userinfo_addContactInfo",
					nameValuePairs, new HttpCallBack() {
						// A successful parse puts the server's fields together with the activity's
						// coordinates into the result and finishes.
						@Override
						public void onSuccess(String data) {
							// The response must be a JSON array whose first object has uiaid,
							// addressScq and address; a parse failure prints the stack and
							// closes the dialog, leaving the activity open.
							try {
								JSONArray jsonArray = new JSONArray(data);
								// An empty array makes get(0) throw a JSONException, which the
								// catch below handles.
								JSONObject jo = (JSONObject) jsonArray.get(0);
								String uiaid = jo.getString("uiaid");
								String addressScq = jo.getString("addressScq");
								String address = jo.getString("address");
								Bundle bundle = new Bundle();
								bundle.putString("address", address);
								bundle.putString("addressScq",addressScq);
								bundle.putString("uiaid", uiaid);
								// The coordinates come from this activity's fields, not from the
								// response.
								bundle.putString("latitude", latitude);
								bundle.putString("longitude", longitude);
								Intent it = new Intent();
								it.putExtras(bundle);
								setResult(RESULT_OK, it);
								loadingDialog.dismiss();
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
								loadingDialog.dismiss();
							}
							// Runs after both the success path and the caught parse failure.
							Log.e("11111", data);
						};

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
	 * A success stores the coordinates and animates the map. That move fires
	 * onMapStatusChangeFinish, which reverse-geocodes the new centre and refreshes the place list.
	 */
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(AddAddressActivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
		latitude = String.valueOf(result.getLocation().latitude);
		longitude = String.valueOf(result.getLocation().longitude);
		LatLng ll = new LatLng(result.getLocation().latitude,
				result.getLocation().longitude);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * Errors return quietly, so the previous place list stays on screen.
	 */
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}

		list = result.getPoiList();
		badapter = new BaiDuAdapter(list, AddAddressActivity.this);
		// When the result has no POI list, the old places leave the ListView, so none is left to tap;
		// the new adapter is only notified, not attached.
		if (list != null) {
			lv_address.setAdapter(badapter);
		} else {
			lv_address.setAdapter(null);
			badapter.notifyDataSetChanged();
		}

	}

	/**
	 * A null result keeps the old suggestions. Otherwise a new adapter is built, and suggestions
	 * with a null key are skipped.
	 */
	public void onGetSuggestionResult(SuggestionResult res) {
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		clearAdapter();
		sugAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		edit_street.setAdapter(sugAdapter);

		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
			if (info.key != null) {
				sugAdapter.add(info.key);

			}
		}
		sugAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Stores the centre in the myCenture fields and asks for its nearby places. The answer arrives
	 * in onGetReverseGeoCodeResult.
	 */
	private void updateMapState(MapStatus status) {

		LatLng mCenterLatLng = status.target;
		myCentureLatitude = mCenterLatLng.latitude;
		myCentureLongitude = mCenterLatLng.longitude;

		LatLng ptCenter = new LatLng(myCentureLatitude, myCentureLongitude);
		// 反Geo搜索
		mCoder.reverseGeoCode((new ReverseGeoCodeOption())
				.location(ptCenter));

	}

	

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Each fix moves the location dot and updates the coordinates and city. Only the first fix
		 * recentres the map, so later fixes every 10 seconds never undo the user's panning.
		 */
		public void onReceiveLocation(BDLocation location) {

			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			mCurrentLantitude = location.getLatitude();
			mCurrentLongitude = location.getLongitude();
			mCurrentCity = location.getCity();

			// Reset once, so a fix recentres the map only when isFirstLoc is still true.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);

				mBaiduMap.animateMapStatus(u);
			}
		}
	}
	/**
	 * Created in initData and destroyed in onDestroy. Its two result callbacks below do nothing.
	 */
	private PoiSearch mPoiSearch = null;
	// 地图中心点坐标
	double myCentureLatitude = 0.0;
	double myCentureLongitude = 0.0;
	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
		
	}
	@Override
	public void onGetPoiResult(PoiResult poiResult) {
		
	}
	
}
