package com.dorlerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorlerix.server.ReplacementServer;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.OperatorConfig;
import com.lidroid.xutils.HttpUtils_2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Starts the replacement backend for each test, points the app's HTTP at it and lets the main looper run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The data file's opening user. */
	protected static final String UID = "10001";
	protected static final String TEL = "13800000001";

	protected ReplacementServer server;

	@Before
	public void startServer() {
		server = ReplacementServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("location.latitude", "30.66");
		System.setProperty("location.longitude", "104.06");
		System.setProperty("location.city", "成都市");
	}

	@After
	public void stopServer() {
		settle();
		server.stop();
	}

	/** Runs the main looper until every request has been answered and nothing more is due. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (HttpUtils_2.pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
				quiet++;
			} else {
				quiet = 0;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Signs the opening user in as LoginActivity leaves it: the session and the saved user. */
	protected static void signIn() {
		MyApp.getInstance().setUserNo(UID);
		MyApp.getInstance().setUserTel(TEL);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", UID);
		map.put("tel", TEL);
		new OperatorConfig(RuntimeEnvironment.getApplication()).setAll(map);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
