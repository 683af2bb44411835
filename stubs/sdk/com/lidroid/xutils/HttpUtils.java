// Stand-in for xUtils 2 (HTTP client): sends a request over
// java.net.HttpURLConnection on a background thread (so http.proxyHost/http.proxyPort apply) and
// calls back on the main thread: onStart, then onSuccess with the body or onFailure with the
// HTTP status (0 when the connection failed or timed out). There is no cache.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {

	/** Requests sent whose callback has not run yet (lets a run wait until the app is quiet). */
	public static final AtomicInteger pending = new AtomicInteger();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int soTimeout = 15000;
	private int connectTimeout = 15000;

	/**
	 * The expiry is ignored in this stub, unlike xUtils 2, which keeps GET replies in a memory
	 * cache for that time and answers repeats of the same request from it.
	 */
	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	public void configSoTimeout(int timeout) {
		soTimeout = timeout;
	}

	public void configTimeout(int timeout) {
		connectTimeout = timeout;
	}

	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		pending.incrementAndGet();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = request(method, url, params);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							pending.decrementAndGet();
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (final HttpException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							pending.decrementAndGet();
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private String request(HttpMethod method, String url, RequestParams params) throws HttpException {
		HttpURLConnection conn = null;
		try {
			String query = params == null ? "" : params.encode();
			if (method == HttpMethod.GET && query.length() > 0) {
				url = url + (url.contains("?") ? "&" : "?") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST) {
				byte[] data = query.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int status = conn.getResponseCode();
			if (status >= 300) {
				throw new HttpException(status, conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), "UTF-8");
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
