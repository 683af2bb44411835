/*
 * Builds and submits an order for a technician's project. It reads quantity, unit price and ids
 * from the intent, fills contact, address, time and coupon from defaults or from picker screens
 * returned through onActivityResult, and keeps the total in price through priceAndTimeChange. On
 * submit it posts the order, and the reply drives one of three payment paths: WeChat through
 * getPay, Alipay through PayActivity, or a second balance-payment request that ends on
 * ProjectOrderActivity. It writes several static fields and Constants as shared state. initData
 * reads the view fields, so findAllViewById must have run first.
 */
package com.dorlerix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlerix.alipay.PayActivity;
import com.dorlerix.tool.Constants;
import com.dorlerix.tool.MySpinnerData;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.OperatorConfig;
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
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TechnicianOrderActivity extends BaseActivity {
	public static ArrayList<Integer> orpositions = new ArrayList<Integer>();
	/**
	 * Static, so entries outlive this screen instance; the automatic coupon query appends each
	 * coupon id it applies.
	 */
	public static ArrayList<String> ids = new ArrayList<String>();
	public static ArrayList<String> list1 = new ArrayList<String>();
	public static ArrayList<String> list2 = new ArrayList<String>();
	public static ArrayList<String> list3 = new ArrayList<String>();

	/**
	 * Starting quantity from the intent, and also the lowest value the quantity picker allows.
	 */
	private int count;
	private TextView order_phone, order_user, order_tv_time;//联系方式 , 用户,按摩时间
	private MyTextView order_address;//按摩地点
	private Button btn_order;//提交订单
	private RelativeLayout order_rl_contact, order_rl_addr, order_rl_time,  order_rl_coupon,order_rl_ye, order_rl_wx, order_rl_ai;
	private TextView order_tatal_price;//总价
	private RadioButton order_iv_addr_ye,order_iv_addr_wx,order_iv_addr_ai;
	private TextView order_money_ye;
	private LinearLayout order_ll_nr;
	//规格id
	private String pid, piid, pdid;
	/**
	 * Total after the coupon, never below 0; at submit it decides whether the chosen payment
	 * method matters.
	 */
	private double price;
	/**
	 * uiaid holds the chosen address id and uiaid2 the contact id; time is sent as orderDate and
	 * defaults in initData to a date plus an HH:mm slot.
	 */
	private String uiaid, uiaid2, time,couponId;
	/**
	 * Static; both are set just before the time picker opens, to this screen's name and the
	 * current pid.
	 */
	public static String classname,ppid;
	private AddAndSubView order_numberpicker_count;//数量
	private double unit_price;
	private MyTextView order_coupon;
	
	/**
	 * Stays 0 until a coupon is applied, so until then the total is just quantity times unit
	 * price.
	 */
	private double couponMoney;//代金券面值

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.order_activity);
		toastStr = "提交中…";
	}

	private void getDataFromIntent() {
		Intent it = getIntent();
		// Integer.valueOf and Double.valueOf throw if count or money is missing or not numeric, so
		// the caller must supply both.
		count=Integer.valueOf(it.getStringExtra("count"));
		piid = it.getStringExtra("piid");
		unit_price = Double.valueOf(it.getStringExtra("money"));
		pid = it.getStringExtra("pid");
		pdid = it.getStringExtra("pdid");
		
		OperatorConfig op = new OperatorConfig(this);
		// The stored account balance is shown next to the balance payment option.
		Double ymoney=Double.valueOf(op.getMoney());
		order_money_ye.setText("￥"+ymoney);
		setTitle(it.getStringExtra("name"));
	}

	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.order_btn_order:
			// The checks run in order (contact, then time, then address); the first empty field
			// shows its toast and nothing is sent.
			if(!order_user.getText().toString().isEmpty()){
			if(!order_tv_time.getText().toString().isEmpty()){
				if(!order_address.getText().toString().isEmpty()){
					// With a positive total the radios pick the label, and the later checks
					// override the earlier ones, so a checked WeChat or Alipay radio replaces the
					// balance label. A zero total, such as a coupon that covers everything, is
					// always sent as a balance payment.
					if(price>0){
						String classname = null;
						if (order_iv_addr_ye.isClickable()) {
							classname="余额支付";
						}
						if (order_iv_addr_wx.isChecked()) {
							classname="微信支付";
						}
						if (order_iv_addr_ai.isChecked()) {
							classname="支付宝支付";
						}
					
							ProjectOrderActivity.classname="TechnicianOrderActivity";
							// setProjectList compares this label against the same literal strings,
							// so the texts must match there.
							setProjectList(classname);
						
						}else{
							String classname="余额支付";
							ProjectOrderActivity.classname="TechnicianOrderActivity";
							setProjectList(classname);
						}
				}else{
					ToastUtil.TextToast(TechnicianOrderActivity.this, "请输入预约地点");
				}
			}else{
				ToastUtil.TextToast(TechnicianOrderActivity.this, "请输入预约时间");
			}
			}else{
				ToastUtil.TextToast(TechnicianOrderActivity.this, "请输入联系人");
			}
			break;
		// Each picker starts with its own request code (contact 1, address 2, time 3, coupon 4),
		// and onActivityResult matches on that code.
		case R.id.order_rl_contact:
			Intent intent=new Intent(TechnicianOrderActivity.this, ContactActivity.class);
			intent.putExtra("classname", "TechnicianOrderActivity");
			startActivityForResult(intent,1);
			break;
		case R.id.order_rl_addr:
			Intent intent2=new Intent(TechnicianOrderActivity.this, AddressActivity.class);
			intent2.putExtra("classname", "TechnicianOrderActivity");
			startActivityForResult(intent2,2);
			break;
		case R.id.order_rl_time:
			classname = "TechnicianOrderActivity";
			ppid=pid;
			Intent it3 = new Intent(TechnicianOrderActivity.this, DayActivity.class);
			it3.putExtra("pid", pid);
			startActivityForResult(it3,3);
			break;
		case R.id.order_rl_coupon:
			// 选择优惠券, 结果见 onActivityResult 4
			CouponsActivity.classname = "OrderActivity";
			Intent it4 = new Intent(TechnicianOrderActivity.this, CouponsActivity.class);
			it4.putExtra("classname", "OrderActivity");
			startActivityForResult(it4, 4);
			break;
		case R.id.order_rl_ye:
		case R.id.order_iv_addr_ye:
		case R.id.order_rl_wx:
		case R.id.order_iv_addr_wx:
		case R.id.order_rl_ai:
		case R.id.order_iv_addr_ai:
			// 支付方式只选一种
			order_iv_addr_ye.setChecked(id == R.id.order_rl_ye || id == R.id.order_iv_addr_ye);
			order_iv_addr_wx.setChecked(id == R.id.order_rl_wx || id == R.id.order_iv_addr_wx);
			order_iv_addr_ai.setChecked(id == R.id.order_rl_ai || id == R.id.order_iv_addr_ai);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Each case acts only when data is non-null, so leaving a picker without a result keeps
		// the current value.
		switch (requestCode) {
		case 1:
			if(data!=null){
				Bundle b2 = data.getExtras();
				String ulTel=b2.getString("ulTel");
				String ulname=b2.getString("ulname");
				uiaid2=b2.getString("uiaid");
				order_phone.setText(ulTel);
				order_user.setText(ulname);
			}	
			break;
		case 2:
			if(data!=null){
				Bundle b = data.getExtras();
				String address=b.getString("address");
				String addressScq=b.getString("addressScq");
				uiaid=b.getString("uiaid");
				// addressScq is a comma list that is joined with spaces in front of the street
				// address: "A,B,C" and "Road 1" give "A B C  Road 1", with two spaces from the
				// trailing space plus the separator.
				String[] addressScqs=convertStrToArray(addressScq);
				String addr = "";
				if (addressScqs != null) {
				for (String temp : addressScqs) {
				addr = addr + temp + " ";
				}
				}
				order_address.setText(addr + " " + address);
				}
			break;
		case 3:
			if(data!=null){
			time=data.getStringExtra("time");
			order_tv_time.setText(time);
			}
			break;
			//选中优惠券返回
		case 4:
			if(data!=null){
				couponId=data.getStringExtra("id");
				// The string "0.0" means no coupon: couponMoney becomes 0, the label is cleared
				// and the total is recomputed without a discount.
				couponMoney=Double.valueOf(data.getStringExtra("couponMoney"));
				if(data.getStringExtra("couponMoney").equals("0.0")){
					order_coupon.setText("");
				}else{
				order_coupon.setText("可优惠：￥"+data.getStringExtra("couponMoney"));
				}
				priceAndTimeChange();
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
		order_phone = (TextView) findViewById(R.id.order_phone);
		order_tatal_price = (TextView) findViewById(R.id.order_tatal_price);
		order_rl_coupon = (RelativeLayout) findViewById(R.id.order_rl_coupon);
		order_rl_ye = (RelativeLayout) findViewById(R.id.order_rl_ye);
		order_rl_wx = (RelativeLayout) findViewById(R.id.order_rl_wx);
		order_rl_ai = (RelativeLayout) findViewById(R.id.order_rl_ai);
		order_iv_addr_ye = (RadioButton) findViewById(R.id.order_iv_addr_ye);
		order_iv_addr_wx = (RadioButton) findViewById(R.id.order_iv_addr_wx);
		order_iv_addr_ai = (RadioButton) findViewById(R.id.order_iv_addr_ai);
		order_money_ye = (TextView) findViewById(R.id.order_money_ye);
		order_ll_nr = (LinearLayout) findViewById(R.id.order_ll_nr);
		order_numberpicker_count = (AddAndSubView) findViewById(R.id.order_numberpicker_count);
		order_coupon = (MyTextView) findViewById(R.id.order_coupon);
	}

	@Override
	protected void initData() {
		order_ll_nr.setVisibility(View.GONE); 
		// 优惠券和支付方式
		findViewById(R.id.order_ll_te).setVisibility(View.VISIBLE);
		
		// The default date is the date 30 minutes from now.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();  
		calendar.add(Calendar.MINUTE, 30);
		String date=sdf.format(calendar.getTime());
		
		SimpleDateFormat sde=new SimpleDateFormat("HH:mm");
		String time1=sde.format(calendar.getTime());
		
		// 过了当天最晚预约时间则改约次日
		if(compareTime2(time1)){
			// Example: at 22:10 the shifted time is 22:40, which is past 22:30, so the date moves
			// to tomorrow and getValidTime returns "09:00".
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			date=sdf.format(calendar.getTime());
		}
		
		time=date+" "+getValidTime();
		OperatorConfig op = new OperatorConfig(this);
		String name = op.getUserName();
		order_phone.setText(MyApp.getInstance().getUserTel());
		order_user.setText(name);
		uiaid2 = MyApp.getInstance().getUiaid();
		setBackBtnVisibility(true);
		// An alpha of 00 makes the number field's background fully transparent.
		order_numberpicker_count.setEditTextBackground(Color.parseColor("#00ffffff"));
		order_numberpicker_count.setTextColor(this.getResources().getColor(R.color.COLOR_MAIN_ITEM_PRICE_TEXT));
		// This must run before the picker limits below, because it sets count and unit_price.
		getDataFromIntent();
		order_numberpicker_count.setMinValue(count);
		// The quantity can range from the intent's count up to 99.
		order_numberpicker_count.setMaxValue(99);
		order_numberpicker_count.setNum(count);
		// The undiscounted total is shown first; the coupon query started next may lower it when
		// its reply arrives.
		priceAndTimeChange();
		setPayment();
		// Balance payment is the default choice.
		order_iv_addr_ye.setChecked(true);

	}

	@Override
	protected void setListener() {

		order_numberpicker_count
				.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {

					@Override
					public void onNumChange(View view, int num) {
						priceAndTimeChange();
					}
				});

		order_rl_contact.setOnClickListener(this);
		order_rl_addr.setOnClickListener(this);
		order_rl_time.setOnClickListener(this);
		btn_order.setOnClickListener(this);
		order_rl_coupon.setOnClickListener(this);
		order_iv_addr_ye.setOnClickListener(this);
		order_iv_addr_wx.setOnClickListener(this);
		order_iv_addr_ai.setOnClickListener(this);
		order_rl_ye.setOnClickListener(this);
		order_rl_wx.setOnClickListener(this);
		order_rl_ai.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

	private void priceAndTimeChange() {
		int count = order_numberpicker_count.getNum();
 		// Example: 3 × 88.0 − 20.0 = 244.0; a 300.0 coupon on one 88.0 unit gives −212.0, which is
 		// clamped to 0.
 		price = count*unit_price-couponMoney;
		if(price<0){
			price=0.0;
		}
		order_tatal_price.setText(MyApp.roundDouble(price,2)+"元");
	}

	
	private void setProjectList( final String classname) {
		// The loading dialog stays up until a reply arrives or the request fails.
		loadingDialog.show();
		String uid = MyApp.getInstance().getUserNo();
		int number = order_numberpicker_count.getNum();
		 
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", uid));
			// uiaid2 is the contact and uiaid the address; couponId stays null if no coupon was
			// ever set.
			nameValuePairs.add(new BasicNameValuePair("uiaid", uiaid2));
			nameValuePairs.add(new BasicNameValuePair("uiaidAddress", uiaid));
			nameValuePairs.add(new BasicNameValuePair("pdid", pdid));
			nameValuePairs.add(new BasicNameValuePair("piid", piid));
			nameValuePairs.add(new BasicNameValuePair("pid", pid));
			nameValuePairs.add(new BasicNameValuePair("orderDate", time));
			nameValuePairs.add(new BasicNameValuePair("projectNumber", number + ""));
			nameValuePairs.add(new BasicNameValuePair("couponId", couponId));

			HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
			httpApi.sendServerHttpRequest("/JsonAction/JsonProjectJsonAction!orderDownByPersonnel.action", nameValuePairs, new HttpCallBack() {

				@Override
				public void onSuccess(String data) {
					 try {
						 // Reply layout: payment credentials and ytotalPrice at the top level,
						 // plus projectOrderData as JSON text that contains poid and pdid, and
						 // pdid is itself JSON text that contains pdname.
						 JSONObject jo=new JSONObject(data);
						 final String PARTNER= jo.getString("PARTNER");
						 final String RSA_PRIVATE=jo.getString("RSA_PRIVATE");
						 String money=jo.getString("ytotalPrice");
						 String app_id = jo.getString("APPID");
						 String mch_id = jo.getString("MCH_ID");
						 String api_key = jo.getString("API_KEY");
						 String projectOrderData = jo.getString("projectOrderData");
						 JSONObject jo2=new JSONObject(projectOrderData);
						 final String poid= jo2.getString("poid");
						 String pdid = jo2.getString("pdid");
						 JSONObject jo3=new JSONObject(pdid);
 						 final String pdname= jo3.getString("pdname");
						 
						 // The three checks compare against the labels set in onClick, so at most
						 // one of them matches.
						 if(classname.equals("微信支付")){
							 // The WeChat credentials from the reply are stored in the static
							 // Constants before getPay runs.
							 Constants.APP_ID=app_id;
							 Constants.MCH_ID=mch_id;
							 Constants.API_KEY=api_key;
								getPay(pdname,poid,money,pdname);
							 loadingDialog.dismiss();
						 }
						 if(classname.equals("支付宝支付")){
							// 跳转支付
								Intent intent = new Intent(TechnicianOrderActivity.this,PayActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("poid", poid);
								Constants.PARTNER = PARTNER;
								Constants.RSA_PRIVATE = RSA_PRIVATE;
								bundle.putString("body", pdname);
								bundle.putString("pdname", pdname);
								bundle.putString("totalPrice",money);
								bundle.putString("classname", "TechnicianOrderActivity");
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
						 }
						 if(classname.equals("余额支付")){
										// Balance payment needs a second request that uses the new
										// order id.
										setPayment(poid);
						 }
						 
					 } catch (JSONException e) {
					 	// A malformed reply is only printed; the dialog is still dismissed below
					 	// and no payment starts.
					 	e.printStackTrace();
					 }
				        loadingDialog.dismiss();

				}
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
	
	public String[] convertStrToArray(String str){
        // String.split drops trailing empty pieces, so "A,B," gives two parts.
        return str.split(",");
}
	/**
	 * Pays order poid from the account balance; success, a "-1" reply and onFalse all lead to
	 * ProjectOrderActivity, while onFailure only closes the dialog and stays here.
	 */
	private void setPayment(String poid) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("orderId", poid));
		HttpServerApi httpApi = new HttpServerApi(context, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/useroper_balancePayment", nameValuePairs,
				new HttpCallBack() {

                    @Override
                    public void onSuccess(String data) {
                        // "-1" means failure; any other reply is taken as the new balance and
                        // saved under "money".
                        if (!"-1".equals(data)) {
                            OperatorConfig op = new OperatorConfig(
                                    TechnicianOrderActivity.this);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("money", data);
                            op.setAll(map);
                            ToastUtil.TextToast(TechnicianOrderActivity.this, "支付成功 ");
                        } else {
                            ToastUtil.TextToast(TechnicianOrderActivity.this, "支付失败");
                        }

                        Intent intent = new Intent(
                                TechnicianOrderActivity.this,
                                ProjectOrderActivity.class);
                        startActivity(intent);
                        finish();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                        super.onFailure();

                    }


                    @Override
                    public void onFalse() {
                        loadingDialog.dismiss();
                        Intent intent = new Intent(
                                TechnicianOrderActivity.this,
                                ProjectOrderActivity.class);
                        startActivity(intent);
                        finish();
                        super.onFalse();

				}
				});

	}
	/**
	 * 计算半小时后的按摩时间
	 */
	private String getValidTime() {
		// Returns the first slot in MySpinnerData.timeArray at or after now plus 30 minutes,
		// "09:00" after 22:30, or an empty string when no slot fits.
		String validTime="";
		SimpleDateFormat df=new SimpleDateFormat("HH:mm");
		// 1000 × 60 × 30 = 1,800,000 ms, which is 30 minutes.
		String date=df.format(new Date(System.currentTimeMillis()+ 1000 * 60 * 30));
		if(!compareTime2(date)){
		for(int i=0;i<MySpinnerData.timeArray.length;i++){
			// Slots are scanned in array order and the first match wins.
			if(compareTime(date,MySpinnerData.timeArray[i])){
				validTime=MySpinnerData.timeArray[i];
				break;
			}
		}
		}else{
			validTime="09:00";
		}
		return validTime;
	}
	
	/**
	 * 比较时分
	 */
	
	private boolean compareTime(String time1,String time2){
		// Returns true when time2 is the same as or later than time1; for example ("14:20",
		// "14:30") gives true and ("14:20", "14:00") gives false. Both inputs must be "H:mm" text,
		// or parsing throws.
		String[] temp1=time1.split(":");
		String[] temp2=time2.split(":");
		int h1=Integer.valueOf(temp1[0]);
		int m1= Integer.valueOf(temp1[1]);
		int h2=Integer.valueOf(temp2[0]);
		int m2= Integer.valueOf(temp2[1]);
		
		if(h2>h1){
			return true;
		}
		if((h2==h1)&&(m2>=m1)){
			return true;
		}
		return false;
		
	}
	private boolean compareTime2(String time1){
		String[] temp1=time1.split(":");
		int h1=Integer.valueOf(temp1[0]);
		int m1= Integer.valueOf(temp1[1]);
		// Returns true only from 22:31 through 23:59: "22:30" gives false, "22:31" gives true and
		// "00:15" gives false.
		if(h1>=22){
		if(h1==22){
			if(m1>30){
				return true;
			}else{
				return false;
			}
		}
			return true;
		}
		return false;
		
	}
	//获取优惠券
	private void setPayment() {
		
		// Asks for the first page of 15 unused coupons for the current user.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("inPage", String.valueOf(1)));
		nameValuePairs.add(new BasicNameValuePair("readSize", String
				.valueOf(15)));
		nameValuePairs.add(new BasicNameValuePair("uid", MyApp
				.getInstance().getUserNo()));

		HttpServerApi httpApi = new HttpServerApi(this, HttpRequest.HttpMethod.POST);
		httpApi.sendServerHttpRequest("/UpAction/useroper_queryCouponsNotUsed", nameValuePairs,
				new HttpCallBack() {

					@Override
					public void onSuccess(String data) {
						try {
							
							JSONObject object = new JSONObject(data);
							int totalSize = object.getInt("dataSize");
							String content = object.getString("content");
							JSONArray array = new JSONArray(content);
							// The first coupon is read before dataSize is checked; an empty
							// content array makes get(0) throw JSONException, which is caught
							// below, so no coupon is applied.
							JSONObject jo = (JSONObject) array.get(0);
							String id = jo.getString("usercouponid");
							String money = jo.getString("money");
							if(totalSize>0){
								// The first unused coupon is applied by default; its id is also
								// added to the static ids list, and the total is recomputed.
								couponId=id;
								couponMoney = Double.valueOf(money);
								order_coupon.setText("可优惠：￥"+couponMoney);
								ids.add(id);
								priceAndTimeChange();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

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
}
