/*
 * Robolectric tests of app start: the splash screen hands off to MainActivity, which opens the
 * sign-in or personal tab depending on whether a user was saved, and the bottom buttons switch
 * tabs. They also cover Back needing a second press within two seconds to leave, and a server
 * version check that shows an update dialog whose download button offers the package to the
 * installer. The MyApp session and server.state come from AppTestBase and persist across the steps
 * of each test.
 */
package com.dorlerix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.dorlerix.ylsz.R;
import com.dorlerix.activity.IndexActivity;
import com.dorlerix.activity.MainActivity;
import com.dorlerix.activity.SplashScreen;
import com.dorlerix.util.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class StartTest extends AppTestBase {

	/**
	 * Builds the splash screen, lets its delayed hand-off run, then builds MainActivity from the
	 * very intent the splash started, so any extras the splash passes reach it.
	 */
	private MainActivity startFromSplash() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Advances the paused main looper by 2.1 s of virtual time; the splash's delayed start of
		// MainActivity must have run by then or the next assertion fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent it = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		// Lets work queued during setup finish before the caller reads the tab tag or the session.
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
		// Clears only the in-memory session after signIn, so the assertions below can pass only if
		// start-up restores UID and TEL from what was saved.
		MyApp.getInstance().setUserNo("");
		MyApp.getInstance().setUserTel("");
		MainActivity main = startFromSplash();
		assertEquals(UID, MyApp.getInstance().getUserNo());
		assertEquals(TEL, MyApp.getInstance().getUserTel());
		assertEquals("个人", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void bottomRadioButtonsSwitchTheTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The expected tags pin the actual button-to-tab mapping: main_tab_pack opens 技师 and
		// main_tab_tech opens 商家, whatever the ids suggest.
		click(main, R.id.main_tab_pack);
		assertEquals("技师", main.getTabHost().getCurrentTabTag());
		click(main, R.id.main_tab_tech);
		assertEquals("商家", main.getTabHost().getCurrentTabTag());
		click(main, R.id.main_tab_dd);
		assertEquals("订单", main.getTabHost().getCurrentTabTag());
		click(main, R.id.main_tab_me);
		assertEquals("个人", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void backOnceWarnsAndBackAgainWithinTwoSecondsLeaves() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The same ACTION_DOWN event is dispatched for both presses; no ACTION_UP is sent.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		settle();
		assertEquals("再按一次后退键退出程序", lastToast());
		assertEquals(false, main.isFinishing());
		main.dispatchKeyEvent(back);
		assertEquals(true, main.isFinishing());
		// Runs the two-second window out so nothing the first press scheduled is left pending when
		// the test ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	@Test
	public void backAfterTwoSecondsOnlyWarnsAgain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		// Idling 2.1 s puts the second press outside the window, so it is treated like a first
		// press and only warns again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.dispatchKeyEvent(back);
		assertEquals(false, main.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	private static AlertDialog awaitUpdateDialog() {
		// Polls up to 50 settle rounds because the version check answers asynchronously; it
		// returns null when no dialog ever shows, which theSameVersionShowsNoDialog relies on.
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			settle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewerVersionOnTheServerShowsTheUpdateDialogAndDownloadOffersItToTheInstaller() {
		// Relies on the default server state advertising a newer version than the installed one.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = awaitUpdateDialog();
		assertEquals("下载", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = null;
		// The download finishes in the background, so this polls up to 50 rounds for the install
		// intent; if none comes, install stays null and the next line throws.
		for (int i = 0; i < 50 && install == null; i++) {
			settle();
			install = nextStarted(main);
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void aServerVersionWithATwoDigitPartIsNewer() {
		// Installed 1.9 against server 1.10: compared as strings, "1.10" sorts before "1.9", so
		// the dialog appears only if the parts are compared as numbers (10 > 9).
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
		server.state.version.with("apkVersion", "1.10");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("软件版本更新", shadowOf(awaitUpdateDialog()).getTitle().toString());
	}

	// a tab screen of its own asks before Back leaves it
	@Test
	public void backOnATabScreenAsksFirst() {
		// The server reports 1.0 and code 1, the pair theSameVersionShowsNoDialog shows raises no
		// update dialog, so the latest dialog below can only be the exit confirmation.
		server.state.version.with("apkVersion", "1.0").with("apkCode", 1);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		settle();
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A full press, down then up, is dispatched.
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(index.getString(R.string.att_confirm_exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(false, index.isFinishing());
	}

	@Test
	public void theSameVersionShowsNoDialog() {
		server.state.version.with("apkVersion", "1.0").with("apkCode", 1);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(null, awaitUpdateDialog());
	}
}
