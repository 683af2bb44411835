package com.dorlerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorlerix.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;
import java.util.List;

/**
 * The start command (README): runs the replacement backend and the app in Robolectric, its host here.
 * Starts the manifest's launcher activity, runs the main looper past the splash delay, opens what it
 * starts and, doing the host's part that Robolectric cannot, the current tab's activity; prints each
 * screen's visible texts. Not part of the default test run (mvn test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ReplacementServer server = ReplacementServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		for (String[] p : new String[][] { { "location.latitude", "22.54" }, { "location.longitude", "114.06" },
				{ "location.city", "深圳" } }) {
			if (System.getProperty(p[0]) == null) {
				System.setProperty(p[0], p[1]);
			}
		}
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
			Activity splash = show(launch.setClassName(launch.getPackage(), found.get(0).activityInfo.name));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			Activity next = show(shadowOf(splash).getNextStartedActivity());
			if (next instanceof TabActivity) {
				TabHost tabs = ((TabActivity) next).getTabHost();
				ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
				Intent tab = spec.getContentAsIntent();
				System.out.println("tab " + tabs.getCurrentTabTag());
				show(tab);
			}
		} finally {
			server.stop();
		}
	}

	private static Activity show(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		AppTestBase.settle();
		System.out.println("== " + type.getSimpleName());
		print(activity.getWindow().getDecorView());
		return activity;
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
