/*
 * Shows the product name and price passed in the launching Intent, builds a quoted key=value order
 * string, RSA-signs it through SignUtils and hands it to the Alipay SDK's PayTask on a new thread.
 * PayTask's result string returns through mHandler on the main thread, where the status decides
 * whether to stay or leave. initData fills the order fields and copies PARTNER and RSA_PRIVATE
 * from Constants, and getOrderInfo and sign read them, so initData has to run before the pay
 * button can work. The back button, any key press and a confirmed payment all choose where to go
 * by comparing the caller-supplied classname.
 */
package com.dorlerix.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dorlerix.activity.BalanceActivity;
import com.dorlerix.activity.BaseActivity;
import com.dorlerix.activity.MainActivity;
import com.dorlerix.activity.UsePackgeActivity;
import com.dorlerix.tool.Constants;
import com.dorlerix.util.MyApp;
import com.dorlerix.ylsz.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付功能实现类
 */
public class PayActivity extends BaseActivity {
	 private TextView product_subject;
	 private TextView commodity_description;
	 private TextView product_price;
	 private Button   pay_back;
	 private Button   btn_pay;
	 private String   name;
	 /**
	  * Set to "OrdersActivity" just before MainActivity is started for the order callers; because
	  * it is public and static, it carries the target page without an Intent extra.
	  */
	 public  static String nextPage;
	 private String   money;
	 /**
	  * Every routing branch calls equals on this value, so the launching Intent must supply the
	  * "classname" extra.
	  */
	 private String classname;//标记跳转类名
	 private String   poid;
	 private String   body;//订单描述
	 /**
	  * Overwritten from Constants in initData; getOrderInfo writes it as the first pair, partner.
	  */
	 public static String PARTNER = "";//合作身份者id

	 /**
	  * Copied from Constants in initData and read only by sign().
	  */
	 public static String RSA_PRIVATE = "";//私钥

    
    
	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.pay:
			loadingDialog.show();
			// The clickable flag guards against a second payment while one is in progress: it is
			// cleared here and set back only in mHandler once a result arrives.
			if (btn_pay.isClickable()){
				btn_pay.setClickable(false);
			  //订单信息
	    	 String orderInfo = getOrderInfo(name, body, money);
	
	    	// 对订单做RSA 签名
	    	 String sign = sign(orderInfo);
	    	 // Only the signature is URL-encoded; orderInfo goes out as built. UTF-8 is a charset
	    	 // every Java runtime must support, so the catch is not expected to run.
	    	 try {
	    		 // 仅需对sign 做URL编码
					sign = URLEncoder.encode(sign, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				
					e.printStackTrace();
				}
	
	    	 // 完整的符合支付宝参数规范的订单信息
	    	 final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
	    	 
	    	 // PayTask.pay blocks until the payment UI finishes, so it runs on its own thread and
	    	 // posts the raw result back as what=1.
	    	 Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(PayActivity.this);
	
						// 调用支付接口，获取支付结果
						String result = alipay.pay(payInfo);
	
						Message msg =new Message();
						msg.what=1;
						msg.obj=result;
						mHandler.sendMessage(msg);
					}
	    	    };
	    	    // 在子线程中调用支付
	    	    Thread payThread = new Thread(payRunnable);
	    	    loadingDialog.dismiss();
	    	    payThread.start();
			}
			
			break;
		case R.id.pay_back:
		
			// The order list and the technician order list both lead to MainActivity with nextPage
			// and ordertype "0" set; any other caller just closes this screen.
			Runnable checkRunnable = new Runnable() {
				
				@Override
				public void run() {
					if(classname.equals("OrderActivity")){
						Intent intent = new Intent(PayActivity.this,
								MainActivity.class);
						nextPage = "OrdersActivity";
						Constants.ordertype = "0";// 返回未完成消息界面
						startActivity(intent);
						finish();
					}else if(classname.equals("TechnicianOrderActivity")){
						Intent intent = new Intent(PayActivity.this,
								MainActivity.class);
						nextPage = "OrdersActivity";
						Constants.ordertype = "0";// 返回未完成消息界面
						startActivity(intent);
						finish();
					}else{
				    finish();
					}
				}
			};
			
			Thread checkThread = new Thread(checkRunnable);
			checkThread.start();
			
			break;
		}
		
	}




	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.pay_external);
		
	}


	@Override
	protected void findAllViewById() {
		product_subject=(TextView)findViewById(R.id.product_subject);
		commodity_description=(TextView)findViewById(R.id.commodity_description);
		product_price=(TextView)findViewById(R.id.product_price);
		btn_pay=(Button)findViewById(R.id.pay);
		pay_back=(Button)findViewById(R.id.pay_back);
		
	}

	@Override
	protected void initData() {
		// The caller must provide pdname, poid, totalPrice, body and classname as extras.
		Bundle bundle = getIntent().getExtras();
		name=bundle.getString("pdname");
		poid=bundle.getString("poid");
		// totalPrice is parsed as a double, passed with 2 to MyApp.roundDouble and turned back
		// into text with String.valueOf. The same string is shown on screen and sent as total_fee.
		// A missing or non-numeric extra makes Double.valueOf throw here.
		money=String.valueOf(MyApp.roundDouble(Double.valueOf(bundle.getString("totalPrice")), 2));
		body = bundle.getString("body");
		classname=bundle.getString("classname");
		RSA_PRIVATE = Constants.RSA_PRIVATE;//私钥
		PARTNER = Constants.PARTNER;//合作身份者
		product_subject.setText(name);
		commodity_description.setText(name);
		product_price.setText(money);
	}

	@Override
	protected void setListener() {
		btn_pay.setOnClickListener(this);
		pay_back.setOnClickListener(this);
		
	}

	@Override
	protected void processLogic() {
		

	}

	/**
	 * Created with the no-argument Handler constructor while the activity is built, so it is bound
	 * to the main thread's looper; that is why the result posted from the pay thread can show
	 * Toasts and start activities here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// PayResult parses the raw string from PayTask.pay; only its resultStatus decides
				// the branch.
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					
				 finishActivity();
				} else if(TextUtils.equals(resultStatus, "8000")){
					// “8000”代表支付结果还在等待确认
					Toast.makeText(PayActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
					finishActivity();
				} else {
					Toast.makeText(PayActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
					
				}
				btn_pay.setClickable(true);
				break;
			}
			case 2: {
				Toast.makeText(PayActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
		// Picks the destination after payment by classname. The order callers return to
		// MainActivity on the orders page with ordertype "0". BalanceActivity is told through its
		// static mHandler2 with message 0 before this screen closes. BuyPackgeActivity moves on to
		// UsePackgeActivity. Any other caller gets RESULT_OK, which reaches it only if it started
		// this activity for a result.
		private void finishActivity() {
			if(classname.equals("OrderActivity")){
				Intent intent = new Intent(PayActivity.this,
						MainActivity.class);
				nextPage = "OrdersActivity";
				Constants.ordertype = "0";// 返回未完成消息界面
				startActivity(intent);
				finish();
			}else if(classname.equals("BalanceActivity")){
				 BalanceActivity.mHandler2.sendEmptyMessage(0);
				finish();
			}else if(classname.equals("BuyPackgeActivity")){
				Intent intent = new Intent(PayActivity.this,
						UsePackgeActivity.class);
				startActivity(intent);
				finish();
			}else if(classname.equals("TechnicianOrderActivity")){
				Intent intent = new Intent(PayActivity.this,
						MainActivity.class);
				nextPage = "OrdersActivity";
				Constants.ordertype = "0";// 返回未完成消息界面
				startActivity(intent);
				finish();
			}else{
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	};
	
	
	/**
    *
    * @param subject 商品的标题/交易标题/订单标题/订单关键字等。
    * @param body 对一笔交易的具体描述信息。
    * @param price 该笔订单的资金总额。
    */
	 public String getOrderInfo(String subject, String body,String price) {

		
		// Every value is wrapped in double quotes and the pairs are joined with &, and the
		// signature is computed over this exact text. For example, subject "Foot care" and price
		// "98.0" add &subject="Foot care"&total_fee="98.0". subject, body and price come from the
		// parameters, while partner and out_trade_no come from the PARTNER and poid fields.
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + "seller@shop.example" + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + poid + "\"";//订单编号

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";//金额

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://www.payshop.example/Massage/UpAction/alipay_paySuccess" + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间为30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		return orderInfo;
	}

	
	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	 public String sign(String content) {
		// Returns the signature unencoded; onClick URL-encodes it before putting it into payInfo.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	 public String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * Runs for every key, not only Back, using the same routing as the back button but on the
	 * calling thread, and super.onKeyDown still runs afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(classname.equals("OrderActivity")){
			Intent intent = new Intent(PayActivity.this,
					MainActivity.class);
			nextPage = "OrdersActivity";
			Constants.ordertype = "0";// 返回未完成消息界面
			startActivity(intent);
			finish();
		    return super.onKeyDown(keyCode, event);
		}else if(classname.equals("TechnicianOrderActivity")){
			Intent intent = new Intent(PayActivity.this,
					MainActivity.class);
			nextPage = "OrdersActivity";
			Constants.ordertype = "0";// 返回未完成消息界面
			startActivity(intent);
			finish();
		    return super.onKeyDown(keyCode, event);
		}else{
			finish();
		    return super.onKeyDown(keyCode, event);
		}
	}
	
}
