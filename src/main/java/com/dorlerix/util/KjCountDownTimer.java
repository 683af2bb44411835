package com.dorlerix.util;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

/**
 * 倒计时: 每次计时把剩余毫秒数(obj)以what=1发给handler
 */
public class KjCountDownTimer extends CountDownTimer {

	private Handler handler;

	public KjCountDownTimer(long millisInFuture, long countDownInterval, Handler handler) {
		super(millisInFuture, countDownInterval);
		this.handler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		send(millisUntilFinished);
	}

	@Override
	public void onFinish() {
		send(0);
	}

	private void send(long millis) {
		Message msg = handler.obtainMessage(1);
		msg.obj = millis;
		handler.sendMessage(msg);
	}
}
