/*
 * Sends one form request per call through the xUtils HttpUtils client, using the HTTP method fixed
 * when the instance was built, and turns the outcome into HttpCallBack calls plus toast messages.
 * sendHttpRequest first checks connectivity; when offline it calls onFailure, shows a toast and
 * sends nothing. Otherwise the body carries a fixed appCode, the current user number when there is
 * one, and the caller's pairs. A reply must be JSON with a boolean manageResults: true passes its
 * "data" string (or "") to onSuccess, false calls onFalse and toasts errorMessage.
 */
package com.dorlerix.utils.http;

import android.content.Context;
import android.text.TextUtils;

import com.dorlerix.util.MyApp;
import com.dorlerix.util.PhoneOperator;
import com.dorlerix.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * http协议
 */
public class HttpApi {
	/**
	 * Used for the connectivity check and for every toast this class shows.
	 */
	private Context context;
	/**
	 * Applied to every request this instance sends; HttpServerApi passes it through unchanged.
	 */
	private HttpRequest.HttpMethod method;
	public HttpApi(Context context, HttpRequest.HttpMethod method) {
		this.context = context;
		this.method = method;
	}

	/**
	 * 发送httpRequest请求
	 * 
	 * @param baseUrl
	 *            url
	 * @param nameValues
	 *            参数
	 * @param httpCallBack
	 *            call back
	 */
	public void sendHttpRequest(String baseUrl,
			List<NameValuePair> nameValues, final HttpCallBack httpCallBack) {

		// 连网
		if (PhoneOperator.isNetworkConnected(context)) {

			// 实例化
			HttpUtils http = new HttpUtils();
			// 设置缓存过期时间 30s
			http.configCurrentHttpCacheExpiry(1000 * 30);
			// socket超时
			http.configSoTimeout(1000 * 30);
			// 连接超时
			http.configTimeout(1000 * 30);
			// Body parameters are added in this order: appCode, username, then the caller's pairs.
			RequestParams params = new RequestParams();
			
			// 设置参数
			params.addBodyParameter("appCode", "APP_CODE_PLACEHOLDER");
			// 当前用户名
			String username = MyApp.getInstance().getUserNo();
			// Requests made with no user number simply omit the username parameter.
			if (!TextUtils.isEmpty(username)) {
				params.addBodyParameter("username", username);
			}
			// A null or empty list adds nothing beyond appCode and username.
			if (nameValues != null && nameValues.size() > 0) {
				params.addBodyParameter(nameValues);
			}
			// 发送
			http.send(method, baseUrl, params,
					new RequestCallBack<String>() {

						// The caller's onstart runs before the library's own start handling.
						@Override
						public void onStart() {
							httpCallBack.onstart();
							super.onStart();
						}

						@Override
						public void onFailure(HttpException exception,
								String message) {
							// On transport errors onFailure then onFinish run before the toast.
							// This differs from the success path, where onFinish comes first.
							httpCallBack.onFailure();
							httpCallBack.onFinish();
							// The code is matched against HTTP status constants (503, 404, 500),
							// and 0 gets the timeout text. Any other code is shown raw, so 403
							// gives "未知异常：403".
							switch (exception.getExceptionCode()) {
								case 0:
									ToastUtil.TextToast(context, "网络访问超时请重试!");
									break;
								case HttpURLConnection.HTTP_UNAVAILABLE:
									ToastUtil.TextToast(context, "访问失败，请稍后再试！");
									break;
								case HttpURLConnection.HTTP_NOT_FOUND:
									ToastUtil.TextToast(context, "没有找到你需要的页面！");
									break;
								case HttpURLConnection.HTTP_INTERNAL_ERROR:
									ToastUtil.TextToast(context, "服务器异常！");
									break;
								default:
									ToastUtil.TextToast(context, "未知异常：" + exception.getExceptionCode());
									break;
							}

						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							// onFinish runs before the body is parsed, so it always precedes
							// onSuccess or onFalse.
							httpCallBack.onFinish();
							System.out.println("请求结果：" + responseInfo.result);
							// Parse errors are caught and printed, such as a non-JSON body or a
							// missing manageResults; the callback then gets neither onSuccess nor
							// onFalse.
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								boolean state = jsonObject
										.getBoolean("manageResults");
								if (state) {
									if (jsonObject.has("data")) {
										httpCallBack.onSuccess(jsonObject
											.getString("data"));	
									} else {
										httpCallBack.onSuccess("");	
									}
									
								} else {
									// onFalse runs before errorMessage is read, so a reply without
									// errorMessage still reaches onFalse but shows no toast.
									httpCallBack.onFalse();
									String message = jsonObject
											.getString("errorMessage");
									ToastUtil.TextToast(context,
											message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			// Offline, only onFailure runs; onstart and onFinish are not called.
			httpCallBack.onFailure();
			ToastUtil.TextToast(context, "请检查网络连接");
		}
	}
}
