// Stand-in for the Baidu location SDK (the phone's location device): start() reports one fix to
// each registered listener on the main thread. The fix is read from the system properties
// location.latitude, location.longitude (default 0) and location.city (default null).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		final BDLocation fix = new BDLocation(
				Double.parseDouble(System.getProperty("location.latitude", "0")),
				Double.parseDouble(System.getProperty("location.longitude", "0")),
				System.getProperty("location.city"));
		for (final BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			main.post(new Runnable() {
				@Override
				public void run() {
					listener.onReceiveLocation(fix);
				}
			});
		}
	}

	/** Drops a fix not yet delivered. */
	public void stop() {
		main.removeCallbacksAndMessages(null);
	}
}
