/*
 * Prefixes every request path with one fixed server base address and passes it to
 * HttpApi.sendHttpRequest, keeping the method set at construction.
 */
package com.dorlerix.utils.http;

import android.content.Context;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 发送给服务器
 */
public class HttpServerApi extends HttpApi {

	public HttpServerApi(Context context, HttpRequest.HttpMethod method) {
		super(context, method);
	}

	public void sendServerHttpRequest(String baseUrl,
			List<NameValuePair> nameValues, final HttpCallBack httpCallBack) {
		// baseUrl is appended with no separator, so it must bring its own leading slash.
		sendHttpRequest("http://www.app-server.example/Massage"+baseUrl, nameValues, httpCallBack);
	}
}
