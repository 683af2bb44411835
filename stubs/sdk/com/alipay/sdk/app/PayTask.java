// Stand-in for the Alipay SDK (billing service). No payment is made: pay() answers "user
// cancelled" (resultStatus 6001). Only test code may set paid = true, which makes it answer
// resultStatus 9000 with the order string as result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Set by tests only: payments then succeed. */
	public static boolean paid = false;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
