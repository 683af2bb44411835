/*
 * Collects the details of one booking and hands them to BuyPackgeActivity for purchase. It reads
 * the project, count and price from the launching intent. It prefills the contact name and the
 * earliest bookable time. The contact, address and time rows each open a picker with request code
 * 1, 2 or 3, and onActivityResult writes each answer back into both a view and a field.
 * getDataFromIntent writes into views, so findAllViewById must have run before initData.
 * Submitting checks the three required texts, forwards the ids, coordinates, time, count and
 * price, then finishes this screen.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlerix.cache.ImageLoader;
import com.dorlerix.entity.ProjectEntity;
import com.dorlerix.entity.ServerLevel;
import com.dorlerix.tool.MySpinnerData;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.OperatorConfig;
import com.dorlerix.util.ToastUtil;
import com.dorlerix.view.AddAndSubView;
import com.dorlerix.ylsz.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OrderActivity extends BaseActivity {

	private Button btn_order;
	private RelativeLayout order_rl_contact;
	private RelativeLayout order_rl_addr;
	private RelativeLayout order_rl_time;
	private TextView order_tv_time;
	private TextView order_user;
	private MyTextView order_address;
	private TextView order_p_name;

	private ImageView order_iv;

	private TextView order_tv_unitprice;
	private TextView order_tv_number;
	private TextView order_tv_total;

	private EditText order_et_yj;
	private AddAndSubView order_numberpicker_count;// 数量

	/**
	 * Starts as MyApp's stored uiaid in initData and is replaced by the "uiaid" a contact pick
	 * returns (request code 1).
	 */
	private String uiaid2;// 联系人id
	private String uiaid;// 地址id
	private String pdid;// 项目id
	private String piid;

	/**
	 * Full "yyyy-MM-dd HH:mm" text that is sent on submit; set by initData and replaced by a time
	 * pick (request code 3).
	 */
	private String time;// 预约时间
	private ProjectEntity entity;

	private int count;
	private int level;
	private double unit_price;

	/**
	 * Stay null until an address is picked; submit sends "0.0" for both only when both are still
	 * null.
	 */
	private String longitude;
	private String latitude;

	public static ArrayList<Integer> orpositions = new ArrayList<Integer>();

	private ImageLoader mImageLoader;

	private String ptime;

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.order_activity);
		toastStr = "提交中…";
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		// The "item" extra must be present, since its quantity and money supply the defaults
		// below.
		entity = (ProjectEntity) intent.getSerializableExtra("item");
		count = intent.getIntExtra("count", entity.getQuantity());
		level = intent.getIntExtra("level", ServerLevel.JUNIORL.ordinal());
		// The project's money, e.g. 99.5, is the unit price unless the intent has a "unit_price" extra.
		double temp = Double.valueOf(entity.getMoney());
		unit_price = intent.getDoubleExtra("unit_price", temp);

		String name = intent.getStringExtra("name");
		order_p_name.setText(name);
		setTitle(name);
		ptime = intent.getStringExtra("time");
		// unit_price is a double, so 99 shows as "￥99.0", and count 2 gives a total of "198.0元".
		order_tv_unitprice.setText("￥" + unit_price);
		order_tv_number.setText("X" + count);
		order_tv_total.setText(count * unit_price + "元");
		piid = intent.getStringExtra("piid");
	}

	@Override
	protected void onClick(int id) {
		Intent intent = null;
		switch (id) {
		case R.id.order_rl_contact:
			intent = new Intent(OrderActivity.this, ContactActivity.class);
			intent.putExtra("classname", "OrderActivity");
			startActivityForResult(intent, 1);
			break;
		case R.id.order_rl_addr:
			intent = new Intent(OrderActivity.this, AddressActivity.class);
			intent.putExtra("classname", "OrderActivity");
			startActivityForResult(intent, 2);
			break;
		case R.id.order_rl_time:
			intent = new Intent(OrderActivity.this, DayActivity.class);
			// DayActivity learns its caller through this static field instead of an intent extra,
			// unlike the other two pickers.
			TechnicianOrderActivity.classname = "OrderActivity";
			startActivityForResult(intent, 3);
			break;
		case R.id.order_btn_order:
			// The checks run in the order contact, time, address, and only the first empty one is
			// toasted.
			if (order_user.getText().toString().isEmpty()) {
				ToastUtil.TextToast(this, "请输入联系人");
			} else if (order_tv_time.getText().toString().isEmpty()) {
				ToastUtil.TextToast(this, "请输入预约时间");
			} else if (order_address.getText().toString().isEmpty()) {
				ToastUtil.TextToast(this, "请输入预约地点");
			} else {
				intent = new Intent(OrderActivity.this, BuyPackgeActivity.class);
				intent.putExtra("uid", MyApp.getInstance().getUserNo());
				intent.putExtra("uiaid2", uiaid2);
				intent.putExtra("uiaid", uiaid);
				intent.putExtra("pdid", pdid);
				intent.putExtra("piid", piid);
				if (latitude == null && longitude == null) {

					latitude = String.valueOf(0.0);
					longitude = String.valueOf(0.0);
				}

				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("time", time);
				// count and unit_price travel as strings, e.g. "2" and "99.0".
				intent.putExtra("count", String.valueOf(count));
				intent.putExtra("unit_price", String.valueOf(unit_price));
				intent.putExtra("name", order_p_name.getText());
				// the extras BuyPackgeActivity reads
				intent.putExtra("ptime", ptime);
				intent.putExtra("number", String.valueOf(count));
				intent.putExtra("usercontactid", uiaid2);
				intent.putExtra("pid", pdid);
				intent.putExtra("shopid", entity.getShopid());
				// the list gives a full address; BuyPackgeActivity puts the host before the path
				intent.putExtra("pdimgurl", Uri.parse(entity.getPdimgurl()).getPath());
				intent.putExtra("ordernotes", order_et_yj.getText().toString());
				startActivity(intent);
				// Finishing removes this form, so backing out of the purchase screen does not
				// return to it.
				finish();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Null data (the picker closed without a choice) leaves the current selection
			// unchanged.
			if (data != null) {
				Bundle contactBundle = data.getExtras();
				contactBundle.getString("ulTel");
				String ulname = contactBundle.getString("ulname");
				// The contact's "uiaid" is kept as uiaid2, apart from the address's uiaid set in
				// case 2.
				uiaid2 = contactBundle.getString("uiaid");
				order_user.setText(ulname);
			}
			break;
		case 2:
			if (data != null) {
				Bundle addrBundle = data.getExtras();
				String address = addrBundle.getString("address");
				String addressScq = addrBundle.getString("addressScq");
				uiaid = addrBundle.getString("uiaid");
				latitude = addrBundle.getString("latitude");
				longitude = addrBundle.getString("longitude");
				// The region text is comma-separated; each piece is followed by a space and the
				// street address goes last, so "A,B,C" plus "X" shows "A B C X".
				String[] addressScqs = convertStrToArray(addressScq);
				String addr = "";
				if (addressScqs != null) {
					for (String temp : addressScqs)
						addr += temp + " ";
				}
				order_address.setText(addr + address);
			}
			break;
		case 3:
			if (data != null) {
				time = data.getStringExtra("time");
				order_tv_time.setText(time);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findAllViewById() {
		btn_order = (Button) findViewById(R.id.order_btn_order);
		order_rl_contact = (RelativeLayout) findViewById(R.id.order_rl_contact);
		order_rl_addr = (RelativeLayout) findViewById(R.id.order_rl_addr);
		order_rl_time = (RelativeLayout) findViewById(R.id.order_rl_time);
		order_tv_time = (TextView) findViewById(R.id.order_tv_time);
		order_user = (TextView) findViewById(R.id.order_user);
		order_address = (MyTextView) findViewById(R.id.order_address);

		order_p_name = (TextView) findViewById(R.id.order_p_name);

		order_iv = (ImageView) findViewById(R.id.order_iv);

		order_tv_unitprice = (TextView) findViewById(R.id.order_tv_unitprice);
		order_tv_number = (TextView) findViewById(R.id.order_tv_number);
		order_tv_total = (TextView) findViewById(R.id.order_tv_total);
		order_et_yj = (EditText) findViewById(R.id.order_et_yj);
		order_numberpicker_count = (AddAndSubView) findViewById(R.id.order_numberpicker_count);
	}

	@Override
	protected void initData() {
		mImageLoader = new ImageLoader(this);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		// the earliest slot is half an hour from now, which may already be tomorrow
		calendar.add(Calendar.MINUTE, 30);
		String date = sdf.format(calendar.getTime());
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
		String date2 = sdf1.format(calendar.getTime());
		// 增加一天
		if (compareTime2(date2)) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			date = sdf.format(calendar.getTime());
		}
		time = date + " " + getValidTime();

		order_tv_time.setText(time);
		OperatorConfig op = new OperatorConfig(OrderActivity.this);
		String name = op.getUserName();

		order_user.setText(name);
		uiaid2 = MyApp.getInstance().getUiaid();
		setBackBtnVisibility(true);
		// Runs after the defaults above, so the views it fills come from the intent.
		getDataFromIntent();
		// 取intent对象
		Intent intent = getIntent();
		// 取bundle对象
		Bundle bundle = intent.getExtras();
		// 取Bundle中的数据
		ProjectEntity item = (ProjectEntity) bundle.getSerializable("item");
		// pdid is the project entity's id and is sent on submit.
		pdid = item.getId();
		// the project's minimum count up to 99
		order_numberpicker_count.setMinValue(count);
		order_numberpicker_count.setMaxValue(99);
	}

	@Override
	protected void setListener() {
		order_rl_contact.setOnClickListener(this);
		order_rl_addr.setOnClickListener(this);
		order_rl_time.setOnClickListener(this);
		btn_order.setOnClickListener(this);
		order_numberpicker_count.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {

			@Override
			public void onNumChange(View view, int num) {
				count = num;
				order_tv_number.setText("X" + count);
				order_tv_total.setText(count * unit_price + "元");
			}
		});
	}

	@Override
	protected void processLogic() {
	}

	public String[] convertStrToArray(String str) {
		return str.split(","); // 拆分字符为","
	}

	/**
	 * Picks the first entry of MySpinnerData.timeArray that is not earlier than now plus 30
	 * minutes. At 14:10 it looks for the first slot at or after 14:40. If now plus 30 minutes is
	 * past 22:30 it returns "09:00", and it returns "" when no slot qualifies.
	 */
	private String getValidTime() {
		String validTime = "";
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
		String date2 = sdf1.format(new Date(System.currentTimeMillis() + 30 * 60 * 1000));
		String temp;
		// 判断时间是否晚于22:30
		if (compareTime2(date2)) {
			temp = "09:00";

			validTime = temp;
		} else {
			for (int i = 0; i < MySpinnerData.timeArray.length; i++) {
				if (compareTime(date2, MySpinnerData.timeArray[i])) {
					temp = MySpinnerData.timeArray[i];

					validTime = temp;
					break;
				}
			}
		}

		return validTime;
	}

	/**
	 * 返回true，如果time2 不早于time1
	 * 
	 * @param time1
	 * @param time2
	 * @return
	 */
	private boolean compareTime(String time1, String time2) {
		String temp1[] = time1.split(":");
		String temp2[] = time2.split(":");
		int h1 = Integer.valueOf(temp1[0]);
		int m1 = Integer.valueOf(temp1[1]);
		int h2 = Integer.valueOf(temp2[0]);
		int m2 = Integer.valueOf(temp2[1]);
		return h2 > h1 || (h2 == h1 && m2 >= m1);
	}

	/**
	 * 当前时间是否晚于22:30
	 * 
	 * @param time1
	 * @return
	 */
	private boolean compareTime2(String time1) {
		String temp1[] = time1.split(":");
		int h1 = Integer.valueOf(temp1[0]);
		int m1 = Integer.valueOf(temp1[1]);
		return (h1 > 22 || (h1 == 22 && m1 > 30));
	}
}
