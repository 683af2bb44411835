/*
 * Holds one static helper that RSA-signs an order string for Alipay.
 */
package com.dorlerix.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名: SHA1withRSA, 私钥为Base64编码的PKCS8
 */
public class SignUtils {

	/**
	 * 签名并Base64编码; 私钥无效时返回"", 订单照常发出, 由支付宝答复失败
	 */
	public static String sign(String content, String privateKey) {
		try {
			// Base64.DEFAULT decoding accepts line breaks in the key text.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			// The content is signed as UTF-8 bytes, and NO_WRAP keeps the encoded signature on a
			// single line.
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
