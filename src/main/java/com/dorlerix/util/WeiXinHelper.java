package com.dorlerix.util;

import android.content.Context;

import com.dorlerix.tool.Constants;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.Random;

/**
 * 微信支付: 用Constants中的APP_ID, MCH_ID, API_KEY生成签名后的支付请求并发给微信,
 * 结果回到 wxapi.WXPayEntryActivity
 */
public class WeiXinHelper {

	private IWXAPI api;

	public WeiXinHelper(Context context) {
		api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
	}

	/**
	 * 发起支付
	 *
	 * @param name  商品名称
	 * @param poid  订单号
	 * @param money 金额(元)
	 * @param body  订单描述
	 */
	public void getPay(String name, String poid, String money, String body) {
		api.registerApp(Constants.APP_ID);
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		// 代码中没有统一下单(取prepay_id)的请求, 以订单号作预支付id; 名称、金额和描述不在支付请求中
		req.prepayId = poid;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = String.valueOf(new Random().nextInt(100000000));
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// 参数按名称排序, 末尾加商户密钥, MD5后转大写
		String content = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
				+ "&key=" + Constants.API_KEY;
		req.sign = md5(content).toUpperCase();
		api.sendReq(req);
	}

	private static String md5(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
