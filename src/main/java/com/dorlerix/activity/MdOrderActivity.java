/*
 * Builds the order form for one project from the launching intent's name, price, duration, minimum
 * count and image, and fills in the user's default contact from a server request. It also proposes
 * the first bookable time. Picking a contact, address or time opens another screen with request
 * code 1, 2 or 3, and onActivityResult copies that screen's result into fields and text views. The
 * quantity stepper recomputes the shown total as count times unit price. Submitting checks that
 * contact and time are filled, adds the chosen values to the incoming intent, opens
 * BuyPackgeActivity and closes this screen.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlerix.cache.ImageLoader;
import com.dorlerix.tool.MySpinnerData;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.ToastUtil;
import com.dorlerix.utils.http.HttpCallBack;
import com.dorlerix.utils.http.HttpServerApi;
import com.dorlerix.view.AddAndSubView;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目下单
 */
public class MdOrderActivity extends BaseActivity {
	/**
	 * Latest total from priceAndTimeChange, the stepper count times unit_price, for example 3 ×
	 * 88.0 = 264.0.
	 */
	private double price;

	private LinearLayout order_ll_count;
	private LinearLayout order_ll_md_time;
	private LinearLayout order_ll_te;
	private RelativeLayout order_rl_lx;
	private RelativeLayout order_rl_sl;
	private RelativeLayout order_rl_contact;
	private RelativeLayout order_rl_addr;
	private RelativeLayout order_rl_zj;
	private RelativeLayout order_rl_time;
	private Button btn_order;

	private AddAndSubView order_numberpicker_count;
	private TextView order_tv_number;// 项目数量
	private TextView order_tv_time; //预约时间
	private TextView order_user;//用户名
	private MyTextView order_address;// 用户住址
	private TextView order_p_name;// 项目名
	private ImageView order_iv;// 项目图片
	private TextView order_tv_unitprice;// 项目单价
	private TextView order_tv_total;// 项目总价
	private TextView order_tv_fh;// ￥
	private EditText order_et_yj;// 备注
	private ImageLoader mImageLoader;

	/**
	 * Minimum quantity parsed from the "count" extra; initData makes it the stepper's lower bound.
	 */
	private int count;// 项目数量
	/**
	 * Parsed from the "unit_price" extra; it drives every total and is passed on as a string when
	 * the order is submitted.
	 */
	private double unit_price;// 项目单价


	/**
	 * Shown together with the minimum head count and forwarded as "ptime" on submit.
	 */
	private String ptime; //项目时长
	/**
	 * Seeded by initData and replaced by a DayActivity result; submit reads the text view rather
	 * than this field.
	 */
	private String time;//用户预约时间
	/**
	 * Read from the intent; because submit reuses that same intent, the original "piid" extra also
	 * reaches the next screen.
	 */
	private String piid;//项目ID


	//用户地址
	private String uiaid;//用户地址id
	private String longitude;//经度
	private String latitude;//纬度
	//用户
	private String uiaid2;//用户联系人id

	/**
	 * Static, so these lists live for the whole process and are shared by every instance of this
	 * screen.
	 */
	public static ArrayList<Integer> orpositions = new ArrayList<>();
	public static ArrayList<String> ids = new ArrayList<>();

	private TextView order_md_total;
	private TextView order_md_time;


	@Override
	public void loadViewLayout() {
		setContentView(R.layout.order_activity);
		toastStr = "提交中…";
	}

	/**
	 * 获取下单信息
	 */
	private void getDataFromIntent() {
		// Writes into views and calls mImageLoader, so it needs findAllViewById to have run and
		// the loader to exist; initData creates the loader just before calling this.
		Intent it = getIntent();

		// The extras arrive as strings; a missing "count" makes Integer.valueOf throw
		// NumberFormatException, and a missing "unit_price" makes Double.valueOf throw
		// NullPointerException.
		count = Integer.valueOf(it.getStringExtra("count"));//最小数量
		unit_price = Double.valueOf(it.getStringExtra("unit_price"));//项目单价

		String name = it.getStringExtra("name");
		order_p_name.setText(name);
		setTitle("项目下单");
		// This view gets the raw double text, for example "88.0", while order_md_total below gets
		// the rounded, currency-wrapped form.
		order_tv_total.setText(unit_price + "");
		piid = it.getStringExtra("piid");//项目编号

		// The total starts at one unit price; priceAndTimeChange replaces it when the stepper
		// value changes.
		order_md_total.setText("￥"+ MyApp.roundDouble(unit_price,2)+"元");
		ptime = it.getStringExtra("ptime");
		String mininumber = it.getStringExtra("mininumber");//起订人数
		// For example, ptime "60" and mininumber "2" display as "60分钟(2人起订)".
		order_md_time.setText(ptime+"分钟"+"("+mininumber+"人起订)");

		String pdimgurl = it.getStringExtra("pdimgurl");

		// The image path from the extra is appended to a fixed host.
		mImageLoader.DisplayImage("http://www.massage.example"+pdimgurl,
				order_iv, false);


	}

	@Override
	protected void onClick(int id) {
		switch (id) {
			case R.id.order_btn_order://下单按钮
				// 下单
				if(order_user.getText().toString().equals("")){
					ToastUtil.TextToast(this,"请输入联系人");
				}else if(order_tv_time.getText().toString().equals("")){
					ToastUtil.TextToast(this,"请输入预约时间");
				}else{
					// The launching intent is reused, so extras such as piid, pdimgurl and
					// mininumber carry over. The puts below add new keys or overwrite existing
					// ones, and "name" is stored as the text view's CharSequence.
					Intent intent = getIntent();
					intent.setClass(this, BuyPackgeActivity.class);
					String number = String.valueOf(order_numberpicker_count
							.getNum());

					// Read from the view, so it holds either the default from initData or the
					// picked time.
					String time = order_tv_time.getText().toString();
					String ordernotes = order_et_yj.getText().toString();
					intent.putExtra("time", time);// 预约时间
					intent.putExtra("usercontactid", uiaid2);// 联系人id
					intent.putExtra("number", number);// 项目数量
					intent.putExtra("ordernotes", ordernotes);// 备注
					intent.putExtra("uiaid", uiaid);// 上门地址id
					intent.putExtra("name", order_p_name.getText());
					intent.putExtra("ptime", ptime);// 项目时长
					intent.putExtra("unit_price",String.valueOf(unit_price));
					// 项目下单
					startActivity(intent);
					// Finishing removes the form from the back stack, so going back from the next
					// screen skips it.
					finish();
				}


				break;
			// Request code 1 is handled by case 1 in onActivityResult; the "classname" extra tags
			// this caller as "OrderActivity".
			case R.id.order_rl_contact://联系人
				Intent intent = new Intent(MdOrderActivity.this,
						ContactActivity.class);// 跳转到联系人页面
				intent.putExtra("classname", "OrderActivity");
				startActivityForResult(intent, 1);

				break;
			case R.id.order_rl_addr:       //地址
				// 上门地址
				Intent intent2 = new Intent(this, AddressActivity.class);
				intent2.putExtra("classname", "OrderActivity");
				startActivityForResult(intent2, 2);


				break;
			case R.id.order_rl_time://预约时间
				Intent it3 = new Intent(this, DayActivity.class);
				// DayActivity gets the caller name through a static field on
				// TechnicianOrderActivity instead of an intent extra.
				TechnicianOrderActivity.classname = "OrderActivity";
				startActivityForResult(it3, 3);
				break;
		}

	}

	/**
	 * Whether a result is applied depends only on the request code and a non-null data intent;
	 * resultCode is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (data != null) {
					Bundle b2 = data.getExtras();
					b2.getString("ulTel");

					String ulname = b2.getString("ulname");
					// Replaces the contact id that getUserTel may have set.
					uiaid2 = b2.getString("uiaid");
					order_user.setText(ulname);
				}
				break;
			case 2:
				if (data != null) {
					String address;
					String addressScq;
					Bundle b = data.getExtras();
					address = b.getString("address");
					addressScq = b.getString("addressScq");
					uiaid = b.getString("uiaid");
					latitude = b.getString("latitude");
					longitude = b.getString("longitude");
					// The comma-separated region string is rejoined with spaces and put in front
					// of the street, for example "A,B" plus "Road 1" gives "A B Road 1".
					String[] addressScqs = convertStrToArray(addressScq);
					String addr = "";
					if (addressScqs != null) {
						for (String temp : addressScqs) {
							addr = addr + temp + " ";
						}
					}
					// set--------
					order_address.setText(addr + address);
				}
				break;
			case 3:
				if (data != null) {
					time = data.getStringExtra("time");// 用户预约时间
					order_tv_time.setText(time);
				}
				break;
		}
	}

	@Override
	protected void findAllViewById() {
		order_numberpicker_count = (AddAndSubView) findViewById(R.id.order_numberpicker_count);
		btn_order = (Button) findViewById(R.id.order_btn_order);
		order_rl_contact = (RelativeLayout) findViewById(R.id.order_rl_contact);
		order_rl_addr = (RelativeLayout) findViewById(R.id.order_rl_addr);
		order_rl_time=(RelativeLayout)findViewById(R.id.order_rl_time);
		//预约时间
		order_tv_time=(TextView)findViewById(R.id.order_tv_time);
		//用户
		order_user=(TextView)findViewById(R.id.order_user);

		order_address = (MyTextView) findViewById(R.id.order_address);
		order_p_name = (TextView) findViewById(R.id.order_p_name);
		order_iv=(ImageView)findViewById(R.id.order_iv);

		order_tv_unitprice = (TextView) findViewById(R.id.order_tv_unitprice);//单价
		order_tv_number = (TextView) findViewById(R.id.order_tv_number);//数量
		order_tv_total = (TextView) findViewById(R.id.order_tv_total);//价格
		order_et_yj = (EditText) findViewById(R.id.order_et_yj);
		order_ll_count = (LinearLayout) findViewById(R.id.order_ll_count);
		order_ll_md_time = (LinearLayout) findViewById(R.id.order_ll_md_time);


		order_tv_fh = (TextView) findViewById(R.id.order_tv_fh);
		order_rl_lx = (RelativeLayout) findViewById(R.id.order_rl_lx);
		order_rl_sl = (RelativeLayout) findViewById(R.id.order_rl_sl);
		order_ll_te = (LinearLayout) findViewById(R.id.order_ll_te);
		order_rl_zj = (RelativeLayout) findViewById(R.id.order_rl_zj);

		order_md_total = (TextView) findViewById(R.id.order_md_total);
		order_md_time = (TextView) findViewById(R.id.order_md_time);

	}

	/**
	 * Adapts the shared order_activity layout to per-project ordering: it hides the count, lx and
	 * te rows and shows the project time, quantity and total rows.
	 */
	private void setViewVisibility() {
		order_ll_count.setVisibility(View.GONE);
		order_ll_md_time.setVisibility(View.VISIBLE);
		order_tv_fh.setText("￥");
		order_tv_fh.setTextColor(getResources().getColor(R.color.text_h));
		order_rl_lx.setVisibility(View.GONE);
		order_rl_sl.setVisibility(View.VISIBLE);
		order_ll_te.setVisibility(View.GONE);
		order_rl_zj.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		// Order matters: the loader must exist before getDataFromIntent displays the image, and
		// count must be parsed before setMinValue below.
		setViewVisibility();
		getUserTel();
		mImageLoader = new ImageLoader(MdOrderActivity.this);
		getDataFromIntent();
		//显示当前日期和当前时间为下单时间


		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		// the earliest slot is 45 minutes from now, which may already be tomorrow
		calendar.add(Calendar.MINUTE, 45);
		String date = sdf.format(calendar.getTime());

		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
		String date2 = sdf1.format(calendar.getTime());
		//22点后
		if(compareTime2(date2)){
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			date = sdf.format(calendar.getTime());
		}
		time = date + " " + getValidTime();
		order_tv_time.setText(time);

		setBackBtnVisibility(true);// 返回按钮可见
		order_numberpicker_count.setEditTextBackground(Color.parseColor("#00ffffff"));
		order_numberpicker_count.setTextColor(getResources().getColor(R.color.COLOR_MAIN_ITEM_PRICE_TEXT));
		// The stepper range is the intent's minimum count up to 99.
		order_numberpicker_count.setMinValue(count);// 最小数量
		order_numberpicker_count.setMaxValue(99);// 最大数量
	}

	@Override
	protected void setListener() {
		// 数量加减事件
		order_numberpicker_count.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {

			@Override
			public void onNumChange(View view, int num) {
				priceAndTimeChange();
			}
		});
		order_rl_contact.setOnClickListener(this);
		order_rl_addr.setOnClickListener(this);
		order_rl_time.setOnClickListener(this);
		btn_order.setOnClickListener(this);

	}

	@Override
	protected void processLogic() {

	}

	// 获取项目总价
	private void priceAndTimeChange() {
		int counts = order_numberpicker_count.getNum();
		// For example, 3 × 88.0 = 264.0, which is then passed to MyApp.roundDouble with 2 places.
		price = counts * unit_price;
		order_md_total.setText("￥"+ MyApp.roundDouble(price,2)+"元");
	}

	public String[] convertStrToArray(String str) {
		// String.split never returns null and drops trailing empty parts, so "A,B," yields two
		// parts; a null str throws.
		return str.split(",");
	}


	// 45分钟后的第一个可选时间，22点后为次日09:00
	private String getValidTime(){
		String validTime = "";
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// Targets 45 minutes from now (45 × 60000 ms) and returns the first entry in
		// MySpinnerData.timeArray, in array order, that is not earlier than the target. For
		// example, at 14:20 the target is 15:05. If no entry qualifies, the result is the empty
		// string.
		String date = sdf.format(new java.util.Date(System.currentTimeMillis()+45*60000));
		if(!compareTime2(date)){
			for(int i=0;i<MySpinnerData.timeArray.length;i++){
				if(compareTime(date, MySpinnerData.timeArray[i])){
					validTime = MySpinnerData.timeArray[i];
					break;
				}
			}
		}else{
			// When the target falls at 22:00 or later, the next morning's first slot, 09:00, is
			// used.
			validTime = "09:00";
		}

		return validTime;
	}



	/**
	 * Returns true when time2 is at or after time1, comparing hours and then minutes: with time1
	 * "15:05", "15:30" gives true and "15:00" gives false. Both strings must be hour:minute, or
	 * parsing throws.
	 */
	private boolean compareTime(String time1,String time2){
		String[] temp1 = time1.split(":");
		String[] temp2 = time2.split(":");
		int h1 = Integer.valueOf(temp1[0]);
		int m1 = Integer.valueOf(temp1[1]);
		int h2 = Integer.valueOf(temp2[0]);
		int m2 = Integer.valueOf(temp2[1]);
		if(h2>h1||(h2==h1&&m2>=m1)){
			return true;
		}

		return false;
	}
	/**
	 * True for any time from 22:00 to 23:59; only the hour is used.
	 */
	private boolean compareTime2(String time1){
		String[] temp1 = time1.split(":");
		int h1 = Integer.valueOf(temp1[0]);
		int m1 = Integer.valueOf(temp1[1]);
		if(h1>=22){
			return true;
		}
		return false;
	}
	/**
	 * 获取用户联系人信息
	 */

	private void getUserTel() {
		// The dialog is shown before the request; the success and failure callbacks dismiss it.
		loadingDialog.show();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs
				.add(new BasicNameValuePair("uid", MyApp.getInstance()
						.getUserNo()));
		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest(
				"/UpAction/userinfo_getDefaultContactInfo", nameValuePairs,
				new HttpCallBack() {
					@Override
					public void onSuccess(String data) {
						try {
							// The reply's "content" field is itself a JSON string, so it is parsed
							// a second time.
							String content = new JSONObject(data)
									.getString("content");
							JSONObject jo = new JSONObject(content);

							// A missing contact field is swallowed here, so the dialog is still
							// dismissed and order_user keeps its earlier text.
							try {
								String name = jo.getString("contactname");
								order_user.setText(name);
								uiaid2 = jo
										.getString("usercontactid");
							} catch (Exception e) {

							}
							loadingDialog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
							loadingDialog.dismiss();
						}
					}
					@Override
					public void onFailure() {

						loadingDialog.dismiss();
						super.onFailure();
					}

				});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
