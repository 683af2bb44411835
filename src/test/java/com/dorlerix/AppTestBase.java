package com.dorlerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlerix.activity.CouponsActivity;
import com.dorlerix.activity.LoginActivity;
import com.dorlerix.activity.NotUsedActivity;
import com.dorlerix.server.Rec;
import com.dorlerix.server.ReplacementServer;
import com.dorlerix.server.State;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.OperatorConfig;
import com.dorlerix.ylsz.R;
import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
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
			if (HttpUtils.pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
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

	/**
	 * Signs the opening user in as LoginActivity leaves it: the session and the saved user, with the name, balance,
	 * signature and photo the server holds for it now.
	 */
	protected void signIn() {
		MyApp.getInstance().setUserNo(UID);
		MyApp.getInstance().setUserTel(TEL);
		Rec u = State.find(server.state.users, "uid", UID);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", UID);
		map.put("tel", TEL);
		map.put("username", u.s("nickname"));
		map.put("money", u.s("money"));
		map.put("sign", u.s("sign"));
		map.put("headimgurl", u.s("headimgurl"));
		new OperatorConfig(RuntimeEnvironment.getApplication()).setAll(map);
	}

	/** Opens LoginActivity with the intent and signs the opening user in there with the code the server sent. */
	protected LoginActivity signInOn(Intent it) {
		server.state.codes.put(TEL, "123456");
		LoginActivity login = open(LoginActivity.class, it);
		type(login, R.id.edtv_user, TEL);
		type(login, R.id.edtv_code, "123456");
		click(login, R.id.login_btn_login);
		return login;
	}

	/** A contact of the opening user on the server (as AddUserActivity adds one). */
	protected Rec contact(String id, String name, String phone, String isdefault) {
		Rec c = Rec.of("usercontactid", id, "uid", UID, "kind", "contact", "contactname", name, "phone", phone,
				"sex", "0", "isdefault", isdefault);
		server.state.contacts.add(c);
		return c;
	}

	/** An address of the opening user on the server (as AddAddressActivity adds one). */
	protected Rec address(String id, String scq, String address, String latitude, String longitude) {
		Rec a = Rec.of("usercontactid", id, "uid", UID, "kind", "address", "addressScq", scq, "address", address,
				"latitude", latitude, "longitude", longitude, "isdefault", "0");
		server.state.contacts.add(a);
		return a;
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent it) {
		T a = Robolectric.buildActivity(cls, it).setup().get();
		settle();
		return a;
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
		settle();
	}

	/** The coupon screen's 未使用 tab run on its own, the screen its parent, as TabHost would make it. */
	protected static NotUsedActivity unusedTab(CouponsActivity coupons) {
		ActivityController<NotUsedActivity> tab = Robolectric.buildActivity(NotUsedActivity.class,
				new Intent(coupons, NotUsedActivity.class));
		shadowOf(tab.get()).setParent(coupons);
		NotUsedActivity a = tab.setup().get();
		settle();
		return a;
	}

	/** Taps the positive button of the dialog shown last. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Row i of the list's data (after its header views), made as the list makes it. */
	protected static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** Measures and lays the list out on a 480x800 screen. */
	protected static void layout(ListView lv) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
	}

	/** A finger drawn up across the list. */
	protected static void drag(ListView lv) {
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 700, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 240, 600, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 240, 600, 0));
	}

	/** Runs the main looper until the toast shows, for up to some seconds (a payment answers on its own thread). */
	protected static void awaitToast(String toast) throws InterruptedException {
		for (int i = 0; i < 100 && !toast.equals(lastToast()); i++) {
			Thread.sleep(20);
			settle();
		}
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
