package com.dorlerix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorlerix.activity.MainActivity;
import com.dorlerix.activity.SplashScreen;
import com.dorlerix.util.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTestBase {

	private MainActivity startFromSplash() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent it = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		settle();
		return main;
	}

	@Test
	public void noSavedUserOpensTheSignInTab() {
		MainActivity main = startFromSplash();
		assertEquals("登录", main.getTabHost().getCurrentTabTag());
		assertEquals("", MyApp.getInstance().getUserNo());
	}

	@Test
	public void savedUserBecomesTheSessionAndOpensThePersonalTab() {
		signIn();
		MyApp.getInstance().setUserNo("");
		MainActivity main = startFromSplash();
		assertEquals(UID, MyApp.getInstance().getUserNo());
		assertEquals("个人", main.getTabHost().getCurrentTabTag());
	}
}
