package com.dorlerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.dorlerix.activity.AboutActivity;
import com.dorlerix.activity.AddressActivity;
import com.dorlerix.activity.BalanceActivity;
import com.dorlerix.activity.BuyPackgeActivity;
import com.dorlerix.activity.ContactActivity;
import com.dorlerix.activity.CouponsActivity;
import com.dorlerix.activity.DisclaimerActivity;
import com.dorlerix.activity.FeedbackActivity;
import com.dorlerix.activity.LoginActivity;
import com.dorlerix.activity.MainActivity;
import com.dorlerix.activity.MdOrderActivity;
import com.dorlerix.activity.MeActivity;
import com.dorlerix.activity.MessageActivity;
import com.dorlerix.activity.OrderActivity;
import com.dorlerix.activity.PersonalCenterActivity;
import com.dorlerix.activity.ProjectOrderActivity;
import com.dorlerix.activity.SignatureActivity;
import com.dorlerix.activity.TechnicianOrderActivity;
import com.dorlerix.activity.UpdateUserActivity;
import com.dorlerix.activity.UserNameActivity;
import com.dorlerix.entity.TableName;
import com.dorlerix.server.Rec;
import com.dorlerix.util.DBHelper;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.OperatorConfig;
import com.dorlerix.ylsz.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Sign in, the 个人 tab, profile, personal centre, feedback, about, messages, sharing. */
public class AccountJobsTest extends AppTestBase {

	@Before
	public void resetStatics() {
		AboutActivity.classname = null;
		MainActivity.isForeground = false;
	}

	private static String started(Activity a) {
		return nextStarted(a).getComponent().getClassName();
	}

	/** Waits until the AsyncTasks queued so far have run, then lets the main looper deliver. */
	private static void awaitTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(15, TimeUnit.SECONDS));
		settle();
	}

	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cond.getAsBoolean());
	}

	/** The server's newest version is the app's own. */
	private void sameVersionOnServer() throws Exception {
		PackageInfo app = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
		server.state.version.put("apkVersion", app.versionName);
		server.state.version.put("apkCode", app.versionCode);
	}

	/** A JPush custom message as the push service broadcasts it (title null: the push has none). */
	private static void push(String title, String text) {
		Intent it = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
		it.addCategory("com.dorlerix.ylsz");
		it.putExtra(JPushInterface.EXTRA_MESSAGE, text);
		it.putExtra(JPushInterface.EXTRA_TITLE, title);
		it.putExtra(JPushInterface.EXTRA_EXTRA, "{}");
		RuntimeEnvironment.getApplication().sendBroadcast(it);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> storedMessages() {
		List<String> out = new ArrayList<String>();
		Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).query(TableName.Message);
		while (c.moveToNext()) {
			out.add(c.getString(2));
		}
		c.close();
		return out;
	}

	// ---- jobs ----

	@Test
	public void signInWithSmsCodeOpensAFreshMain() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.edtv_user, TEL);
		click(login, R.id.tv_getcode);
		assertEquals("重新获取59", text(login, R.id.tv_getcode));
		assertEquals("", text(login, R.id.edtv_code));
		assertEquals(login.getString(R.string.regist_toast), lastToast());
		type(login, R.id.edtv_code, server.state.codes.get(TEL)); // as the SMS reads

		click(login, R.id.login_btn_login);
		assertEquals(UID, MyApp.getInstance().getUserNo());
		OperatorConfig op = new OperatorConfig(login);
		assertEquals(UID, op.getUid());
		assertEquals("测试用户", op.getUserName());
		assertEquals("500.0", op.getMoney());
		assertEquals(MainActivity.class.getName(), started(login));
		assertTrue(login.isFinishing());
	}

	@Test
	public void personalTabShowsTheServerUserAndEachRowOpensItsScreen() throws Exception {
		server.state.user(UID).put("sign", "放松身心");
		server.state.user(UID).put("headimgurl", "/Massage/img/head.png");
		signIn();
		MeActivity me = open(MeActivity.class, new Intent());
		assertEquals("测试用户", text(me, R.id.me_tv_name));
		assertEquals("放松身心", text(me, R.id.me_tv_signature));
		assertEquals("￥500.0", text(me, R.id.me_money));
		assertEquals("1张", text(me, R.id.me_yhj_count));
		ImageView photo = (ImageView) me.findViewById(R.id.cover_user_photo);
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);

		Object[][] rows = { { R.id.me_rl_health, ProjectOrderActivity.class }, { R.id.me_ll_user, UpdateUserActivity.class },
				{ R.id.me_ll_balance, BalanceActivity.class }, { R.id.me_ll_coupons, CouponsActivity.class },
				{ R.id.me_rl_about, AboutActivity.class }, { R.id.me_rl_im_personal, PersonalCenterActivity.class },
				{ R.id.me_rl_feedback, FeedbackActivity.class } };
		for (Object[] row : rows) {
			click(me, (Integer) row[0]);
			Intent it = nextStarted(me);
			assertEquals(((Class<?>) row[1]).getName(), it.getComponent().getClassName());
			if (row[1] == CouponsActivity.class) {
				assertEquals("MeActivity", it.getStringExtra("classname"));
			}
		}

		click(me, R.id.me_rl_share);
		Intent chooser = nextStarted(me);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("您随身携带的正规按摩店！"));
	}

	@Test
	public void editedProfileIsPostedAndShownOnThePersonalTab() throws Exception {
		signIn();
		ActivityController<MeActivity> tab = Robolectric.buildActivity(MeActivity.class).setup();
		settle();
		click(tab.get(), R.id.me_ll_user);
		Intent it = nextStarted(tab.get());
		tab.pause().stop();

		UpdateUserActivity edit = open(UpdateUserActivity.class, it);
		assertEquals("测试用户", text(edit, R.id.ud_tv_name));
		type(edit, R.id.ud_tv_name, "小王");
		type(edit, R.id.ud_tv_signature, "每天按一按");
		click(edit, R.id.update_ll_nv);
		click(edit, R.id.ud_rl_tx);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 本地相册
		Intent pick = nextStarted(edit);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = nextStarted(edit);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		click(edit, R.id.title_iv_ok);
		assertTrue(edit.isFinishing());

		Rec u = server.state.user(UID);
		assertEquals("小王", u.s("nickname"));
		assertEquals("每天按一按", u.s("sign"));
		assertEquals("1", u.s("sex"));
		assertTrue(server.state.files.containsKey(u.s("headimgurl").replace("/Massage", "")));
		tab.restart().resume();
		settle();
		assertEquals("小王", text(tab.get(), R.id.me_tv_name));
		assertEquals("每天按一按", text(tab.get(), R.id.me_tv_signature));
	}

	@Test
	public void nameAndSignatureScreensReturnTheTypedText() throws Exception {
		UserNameActivity name = open(UserNameActivity.class, new Intent());
		type(name, R.id.username_edit_name, "小李");
		click(name, R.id.title_iv_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
		assertEquals("小李", shadowOf(name).getResultIntent().getStringExtra("name"));

		SignatureActivity sign = open(SignatureActivity.class, new Intent());
		type(sign, R.id.signature_edit_content, "健康每一天");
		click(sign, R.id.title_iv_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
		assertEquals("健康每一天", shadowOf(sign).getResultIntent().getStringExtra("signature"));
	}

	@Test
	public void personalCentreOpensPlacesAndSignsOutAfterConfirming() throws Exception {
		signIn();
		push(null, "欢迎使用");
		PersonalCenterActivity pc = open(PersonalCenterActivity.class, new Intent());
		click(pc, R.id.pc_rl_adds);
		Intent it = nextStarted(pc);
		assertEquals(AddressActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("MeActivity", it.getStringExtra("classname"));
		click(pc, R.id.pc_rl_user);
		it = nextStarted(pc);
		assertEquals(ContactActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("MeActivity", it.getStringExtra("classname"));

		assertEquals("退出登录", text(pc, R.id.ph_btn_cancellation));
		click(pc, R.id.ph_btn_cancellation);
		confirm();
		assertFalse(MyApp.getInstance().isLogin());
		assertEquals("", new OperatorConfig(pc).getUid());
		assertTrue(storedMessages().isEmpty());
		assertTrue(pc.isFinishing());
	}

	@Test
	public void feedbackGoesToTheServerAndTheScreenCloses() throws Exception {
		signIn();
		FeedbackActivity fb = open(FeedbackActivity.class, new Intent());
		type(fb, R.id.feedback_edit_content, "技师很专业");
		click(fb, R.id.title_iv_ok);
		Rec advice = server.state.advices.get(0);
		assertEquals(UID, advice.s("uid"));
		assertEquals("技师很专业", advice.s("content"));
		assertEquals("提交成功", lastToast());
		assertTrue(fb.isFinishing());
	}

	@Test
	public void aboutChecksTheVersionAndOpensTheDisclaimer() throws Exception {
		sameVersionOnServer();
		AboutActivity about = open(AboutActivity.class, new Intent());
		assertEquals("版本更新", text(about, R.id.button2));
		click(about, R.id.button2);
		awaitTasks();
		assertEquals("已经是最近版本", lastToast());

		assertEquals("免责声明", text(about, R.id.button1));
		click(about, R.id.button1);
		Intent it = nextStarted(about);
		assertEquals(DisclaimerActivity.class.getName(), it.getComponent().getClassName());
		DisclaimerActivity dis = open(DisclaimerActivity.class, it);
		assertEquals("http://www.app-server.example/Massage/WeiXinAction/weixinmerchant_getPage?type=android&page=disclaimer",
				shadowOf((WebView) dis.findViewById(R.id.dis_web)).getLastLoadedUrl());
	}

	@Test
	public void pushedMessagesAreListedAndOnlyTheTickedOnesDeleted() throws Exception {
		push("优惠活动", "第一条");
		push(null, "第二条");
		push(null, "第三条");
		MessageActivity msg = open(MessageActivity.class, new Intent());
		ListView list = (ListView) msg.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("第一条", text(list.getChildAt(0), R.id.m_content));
		assertEquals("优惠活动", text(list.getChildAt(0), R.id.m_tetie));
		assertEquals("推送消息", text(list.getChildAt(1), R.id.m_tetie));

		list.getChildAt(0).performLongClick();
		settle();
		assertEquals(View.VISIBLE, msg.findViewById(R.id.m_ll_btn).getVisibility());
		list.getChildAt(0).performClick();
		list.getChildAt(2).performClick();
		click(msg, R.id.m_btn_sc);
		confirm();
		assertEquals("删除成功", lastToast());
		assertEquals(List.of("第二条"), storedMessages());
		list = (ListView) msg.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
	}

	// ---- rules and error paths ----

	@Test
	public void signInRefusesABadNumberAndAWrongCode() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.edtv_user, "1380000000");
		click(login, R.id.tv_getcode);
		assertEquals("请输入11位手机号", lastToast());
		assertTrue(server.state.codes.isEmpty());

		server.state.codes.put(TEL, "123456");
		type(login, R.id.edtv_user, TEL);
		type(login, R.id.edtv_code, "654321");
		click(login, R.id.login_btn_login);
		assertEquals("验证码错误", lastToast());
		assertFalse(MyApp.getInstance().isLogin());
		assertNull(nextStarted(login));
		assertTrue(login.findViewById(R.id.login_btn_login).isEnabled());
	}

	@Test
	public void signInFromABookingScreenGoesOnToItsOrderScreenWithTheSameExtras() throws Exception {
		Object[][] codes = { { "Pr", OrderActivity.class }, { "Da", MdOrderActivity.class },
				{ "Tp", TechnicianOrderActivity.class }, { "Pda", BuyPackgeActivity.class }, { "Pka", BuyPackgeActivity.class } };
		for (Object[] code : codes) {
			LoginActivity login = signInOn(
					new Intent().putExtra("mark", "1").putExtra("activity", (String) code[0]).putExtra("smid", "301"));
			Intent next = nextStarted(login);
			assertEquals(((Class<?>) code[1]).getName(), next.getComponent().getClassName());
			assertEquals("301", next.getStringExtra("smid"));
			assertTrue(login.isFinishing());
		}
	}

	@Test
	public void signedOutPersonalTabShowsPlaceholdersAndGuardedRowsOpenLogin() throws Exception {
		MeActivity me = open(MeActivity.class, new Intent());
		assertEquals("登录/注册", text(me, R.id.me_tv_name));
		assertEquals("登录后可享受更多特权", text(me, R.id.me_tv_signature));
		assertEquals("— —", text(me, R.id.me_money));
		assertEquals("— 张", text(me, R.id.me_yhj_count));
		for (int id : new int[] { R.id.me_rl_health, R.id.me_ll_user, R.id.me_ll_balance, R.id.me_ll_coupons }) {
			click(me, id);
			assertEquals(LoginActivity.class.getName(), started(me));
		}
	}

	@Test
	public void personalCentreSignedOutOffersLoginAndAfterSignInOffersSignOut() throws Exception {
		ActivityController<PersonalCenterActivity> c = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
		PersonalCenterActivity pc = c.get();
		click(pc, R.id.pc_rl_adds);
		assertEquals(LoginActivity.class.getName(), started(pc));
		click(pc, R.id.pc_rl_user);
		assertEquals(LoginActivity.class.getName(), started(pc));
		assertEquals("登录", text(pc, R.id.ph_btn_cancellation));
		click(pc, R.id.ph_btn_cancellation);
		assertEquals(LoginActivity.class.getName(), started(pc));

		c.pause();
		signIn();
		c.resume();
		assertEquals("退出登录", text(pc, R.id.ph_btn_cancellation));
	}

	@Test
	public void emptyProfileNameAndEmptyFeedbackAreRefused() throws Exception {
		signIn();
		UpdateUserActivity edit = open(UpdateUserActivity.class, new Intent());
		type(edit, R.id.ud_tv_name, "");
		click(edit, R.id.title_iv_ok);
		assertEquals("请输入用户名", lastToast());
		assertEquals("测试用户", server.state.user(UID).s("nickname"));
		assertFalse(edit.isFinishing());

		FeedbackActivity fb = open(FeedbackActivity.class, new Intent());
		click(fb, R.id.title_iv_ok);
		assertEquals("请填写反馈内容", lastToast());
		assertTrue(server.state.advices.isEmpty());
		assertFalse(fb.isFinishing());
	}

	@Test
	public void closedAboutLeavesNoUpdateReceiverAndLaterChecksDoNotToastNewest() throws Exception {
		sameVersionOnServer();
		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
		click(about.get(), R.id.button2);
		click(about.get(), R.id.button2);
		awaitTasks();
		Intent progress = new Intent("com.dorlerix.intent.action.ACTION_PROCRESS").addCategory(Intent.CATEGORY_DEFAULT);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(progress).size());
		about.destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(progress).isEmpty());

		ShadowToast.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		awaitTasks();
		assertFalse(ShadowToast.showedToast("已经是最近版本"));
	}

	@Test
	public void messageKeysAndTicksHiddenByScrollingDeleteOnlyWhatIsTicked() throws Exception {
		for (int i = 0; i < 20; i++) {
			push(null, "消息" + i);
		}
		MessageActivity msg = open(MessageActivity.class, new Intent());
		assertFalse(msg.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(msg.isFinishing());

		ListView list = (ListView) msg.findViewById(R.id.list);
		list.getChildAt(0).performLongClick();
		list.getChildAt(0).performClick(); // 消息0 ticked
		list.setSelection(19);
		settle();
		assertTrue(list.getFirstVisiblePosition() > 0);
		msg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // leaves selection
		settle();
		assertEquals(View.GONE, msg.findViewById(R.id.m_ll_btn).getVisibility());
		assertFalse(msg.isFinishing());

		View last = list.getChildAt(list.getChildCount() - 1);
		last.performLongClick();
		settle();
		last = list.getChildAt(list.getChildCount() - 1);
		last.performClick(); // 消息19 ticked
		click(msg, R.id.m_btn_sc);
		confirm();
		List<String> left = storedMessages();
		assertEquals(19, left.size());
		assertTrue(left.contains("消息0"));
		assertFalse(left.contains("消息19"));
	}
}
