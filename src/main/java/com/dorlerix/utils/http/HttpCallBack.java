/*
 * Receives the result of HttpApi requests; only onSuccess is required, and the other hooks do
 * nothing unless overridden.
 */
package com.dorlerix.utils.http;

public abstract class HttpCallBack {
	public abstract void onSuccess(String data);

	/**
	 * 当失败时处理的事,网络连接失败
	 */
	public void onFailure() {
	};

	/**
	 * 请求到数据但失败时
	 */
	public void onFalse(){
	}
	/**
	 * 互联网请求完成时的处理
	 */
	public void onFinish() {

	}

	public void onstart() {

	}
}
