// Stand-in for the WeChat SDK (billing service). No payment is made: sendReq answers a PayReq the
// way WeChat does, by starting <app package>.wxapi.WXPayEntryActivity, whose handleIntent then
// gives its handler a PayResp with errCode -2 (cancelled). Only test code may set paid = true,
// which makes the answer errCode 0.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXApiStandIn implements IWXAPI {

	/** Set by tests only: pay requests then end paid. */
	public static boolean paid = false;

	private static final String EXTRA_PAY_ERRCODE = "wxapi_standin_pay_errcode";

	private final Context context;

	WXApiStandIn(Context context) {
		this.context = context;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!(req instanceof PayReq)) {
			return false;
		}
		Intent answer = new Intent();
		answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
		answer.putExtra(EXTRA_PAY_ERRCODE, paid ? 0 : -2);
		if (!(context instanceof Activity)) {
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(answer);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_PAY_ERRCODE)) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra(EXTRA_PAY_ERRCODE, -2);
		handler.onResp(resp);
		return true;
	}
}
