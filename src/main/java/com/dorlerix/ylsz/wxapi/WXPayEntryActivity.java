/*
 * Handles the payment result that the WeChat SDK delivers to this app, then routes the user
 * according to which screen started the payment, read from the static
 * ProjectOrderActivity.classname. initData creates the API object and passes it the launching
 * intent, and onNewIntent passes any later intent the same way. Both lead to onResp. It shows a
 * toast, then starts MainActivity with static flags set, signals a handler on the originating
 * screen, or simply finishes.
 */
package com.dorlerix.ylsz.wxapi;

import android.content.Intent;
import android.util.Log;

import com.dorlerix.activity.BalanceActivity;
import com.dorlerix.activity.BaseActivity;
import com.dorlerix.activity.MainActivity;
import com.dorlerix.activity.OrderActivity;
import com.dorlerix.activity.ProjectOrderActivity;
import com.dorlerix.activity.TechnicianOrderActivity;
import com.dorlerix.alipay.PayActivity;
import com.dorlerix.tool.Constants;
import com.dorlerix.util.MyApp;
import com.dorlerix.ylsz.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	/**
	 * Created in initData; onNewIntent dereferences it, so initData must have run before a new
	 * intent arrives.
	 */
	private IWXAPI api;
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent() calls see the latest delivery, not the
		// launching one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("MicroMsg.SDKSample.WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
		
		// 5: response to a WeChat pay request
		if (resp.getType() == 5) {
			// Only errCode 0 and -2 are handled; any other code gets no toast, no navigation and
			// no finish.
			if (resp.errCode == 0) {
				showToast(getString(R.string.pay_result_callback_msg,"支付成功"));

				// The branches compare classname to fixed strings, so an unlisted value leaves
				// this activity open.
				if(ProjectOrderActivity.classname.equals("OrderActivity")){
					Intent mainIntent=new Intent(this,MainActivity.class);
					// These statics are set before MainActivity starts, so they are in place when
					// it runs.
					PayActivity.nextPage = "OrdersActivity";
					Constants.ordertype = "0";
					startActivity(mainIntent);
					finish();
				}

				if(ProjectOrderActivity.classname.equals("TechnicianOrderActivity")){
					Intent mainIntent=new Intent(this,MainActivity.class);
					PayActivity.nextPage = "OrdersActivity";
					Constants.ordertype = "0";
					startActivity(mainIntent);
					finish();
				}

				
				if(ProjectOrderActivity.classname.equals("ProjectOrderActivity")){
					setTheme(R.style.translucent);
					// Notifies the already open screen through its static handler, with message 0,
					// instead of starting a new activity; that handler must be non-null.
					ProjectOrderActivity.mHandler2.sendEmptyMessage(0);
					finish();
				}	
				
				if(ProjectOrderActivity.classname.equals("BalanceActivity")){
					BalanceActivity.mHandler2.sendEmptyMessage(0);
					finish();
				}
				
				if(ProjectOrderActivity.classname.equals("BuyPackgeActivity")){
					Intent mainIntent=new Intent(this,MainActivity.class);
					PayActivity.nextPage = "OrdersActivity";
					Constants.ordertype = "0";
					startActivity(mainIntent);
					finish();
				}
				
			} else if (resp.errCode == -2) {
				showToast(getString(R.string.pay_result_callback_msg,"支付取消"));
				if(ProjectOrderActivity.classname.equals("OrderActivity")){
					Intent mainIntent=new Intent(this,MainActivity.class);
					PayActivity.nextPage = "OrdersActivity";
					Constants.ordertype = "0";
					startActivity(mainIntent);
					finish();
				}				
				
				if(ProjectOrderActivity.classname.equals("TechnicianOrderActivity")){
					Intent mainIntent=new Intent(this,MainActivity.class);
					PayActivity.nextPage = "OrdersActivity";
					Constants.ordertype = "0";
					startActivity(mainIntent);
					finish();
				}	

				
				// On cancel these three sources just close this activity, returning to the screen
				// underneath.
				if(ProjectOrderActivity.classname.equals("ProjectOrderActivity")){
					finish();
				}	
				
				if(ProjectOrderActivity.classname.equals("BalanceActivity")){
					finish();
				}	
				
				if(ProjectOrderActivity.classname.equals("BuyPackgeActivity")){
					finish();
				}	

			}
		}
	}

	@Override
	protected void onClick(int id) {

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.pay_result);

	}

	@Override
	protected void findAllViewById() {

	}

	@Override
	protected void initData() {
		
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		api.handleIntent(getIntent(), this);
		// Closes the order screen tracked by MyApp: TechnicianOrderActivity when it started
		// payment, OrderActivity for every other source.
		if (ProjectOrderActivity.classname.equals("TechnicianOrderActivity")) {
			MyApp.getInstance().finishActivity(TechnicianOrderActivity.class);
		}else {
			MyApp.getInstance().finishActivity(OrderActivity.class);
		}
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {

	}

}
