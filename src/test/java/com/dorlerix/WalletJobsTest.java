/*
 * Robolectric tests of the wallet screens against the test server's state. They cover a balance
 * and its top-up offers paid through WeChat or Alipay, unused coupons with exchange codes and
 * paging, choosing coupons for a payment under the stacking rules, claiming coupons, and the
 * scratch card. The activities share static fields (MerchantActivity.cid,
 * CouponsActivity.classname, Constants.flag and Constants.ids), which @Before resets because
 * statics outlive each test. The assertions check both what the screens show and the records in
 * server.state: orders, user coupons, exchange codes and scratches.
 */
package com.dorlerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dorlerix.activity.BalanceActivity;
import com.dorlerix.activity.CouponsActivity;
import com.dorlerix.activity.FailureActivity;
import com.dorlerix.activity.GuaGuaKaActivity;
import com.dorlerix.activity.MerchantActivity;
import com.dorlerix.activity.NotUsedActivity;
import com.dorlerix.activity.ProjectOrderActivity;
import com.dorlerix.alipay.PayActivity;
import com.dorlerix.server.Rec;
import com.dorlerix.server.Refused;
import com.dorlerix.server.State;
import com.dorlerix.server.WalletRoutes;
import com.dorlerix.tool.Constants;
import com.dorlerix.ylsz.R;
import com.dorlerix.ylsz.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** Balance and top-up, unused coupons, choosing coupons for a payment, coupons to claim, scratch card. */
public class WalletJobsTest extends AppTestBase {

	/** The data file's user holds one unused coupon: 405 通用5元券 (stackable, any shop). */
	private static final String OPENING_COUPON = "9201";

	/**
	 * Static fields survive between tests in the same JVM, so each test starts from a signed-in
	 * user, no city, no shop filter (flag "") and no preselected coupon ids.
	 */
	@Before
	public void resetStatics() {
		signIn();
		MerchantActivity.cid = null;
		ProjectOrderActivity.classname = null;
		// as MeActivity leaves them when it opens the coupons
		CouponsActivity.classname = "MeActivity";
		Constants.flag = "";
		Constants.ids = new ArrayList<String>();
	}

	// ---- balance, offers, an unpaid WeChat top-up

	@Test
	public void balanceShowsTheCityOffersAndAnUnpaidWeChatTopUpLeavesIt() {
		// With city "1" the list holds that city's two offers; the Alipay test below leaves cid
		// null and gets every recharge.
		MerchantActivity.cid = "1";
		BalanceActivity a = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		settle();
		assertEquals("500.0元", text(a, R.id.tv_text_money));
		ListView lv = a.findViewById(R.id.listView_balance);
		assertEquals(2, lv.getAdapter().getCount());
		View row = row(lv, 0);
		assertEquals("买￥100", text(row, R.id.textView_recharge));
		assertEquals("送￥10", text(row, R.id.textView_give));

		// Item 0 of the pay-method dialog is WeChat; the recharge order (reid 601) is already on
		// the server before the WeChat screen starts.
		chooseItem(row, 0); // 微信支付
		Rec order = server.state.rechargeOrders.get(0);
		assertEquals("601", order.s("reid"));
		Intent wx = nextStarted(a);
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		// Building the WeChat result screen from the started intent yields a cancelled result, so
		// the order stays at status "0" and the balance stays 500.0.
		WXPayEntryActivity w = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
		assertEquals("支付结果：支付取消", lastToast());
		assertTrue(w.isFinishing());
		assertEquals("0", order.s("status"));
		assertEquals("500.0", user().s("money"));
	}

	@Test
	public void alipayTopUpEndsUnpaidAndOffersWithoutACityAreAll() throws Exception {
		BalanceActivity a = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		settle();
		ListView lv = a.findViewById(R.id.listView_balance);
		assertEquals(server.state.recharges.size(), lv.getAdapter().getCount());

		chooseItem(row(lv, 1), 1); // 支付宝支付
		Intent ali = nextStarted(a);
		assertEquals(PayActivity.class.getName(), ali.getComponent().getClassName());
		assertEquals("充值", ali.getStringExtra("pdname"));
		assertEquals(server.state.rechargeOrders.get(0).s("mlid"), ali.getStringExtra("poid"));
		// The extras carry the second offer's price and the server order's mlid as poid, which the
		// pay screen pays against.
		assertEquals("300", ali.getStringExtra("totalPrice"));
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, ali).setup().get();
		// PayTask.paid is false here, so pay() answers resultStatus 6001 and the screen reports
		// 支付失败 with the balance unchanged.
		pay.findViewById(R.id.pay).performClick();
		awaitToast("支付失败");
		assertEquals("支付失败", lastToast());
		assertEquals("500.0", user().s("money"));
	}

	// ---- unused coupons and exchange codes

	@Test
	public void unusedCouponsListAndAnExchangeCodeAddsItsCoupon() {
		NotUsedActivity a = Robolectric.buildActivity(NotUsedActivity.class).setup().get();
		settle();
		ListView lv = a.findViewById(R.id.notused_listView);
		// Only OPENING_COUPON is held at this point.
		assertEquals(1, lv.getAdapter().getCount());
		View row = row(lv, 0);
		assertEquals("通用5元券", text(row, R.id.notused_name));
		assertEquals("可叠加使用", text(row, R.id.notused_require));
		// The tick box is hidden because classname is MeActivity, not a payment.
		assertEquals(View.GONE, row.findViewById(R.id.n_ck).getVisibility());

		// A valid code adds its coupon, growing the list from 1 to 2, and marks the code used on
		// the server; the unknown NOPE1 leaves the count at 2.
		exchange(a, "DX2024");
		assertEquals("优惠券兑换成功", lastToast());
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(Boolean.TRUE, State.find(server.state.exchangeCodes, "dcodeid", "DX2024").get("used"));

		exchange(a, "NOPE1");
		assertEquals("兑换码不存在", lastToast());
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void exchangeCodesAreRefusedWhenExpiredOrUsed() {
		FailureActivity f = Robolectric.buildActivity(FailureActivity.class).setup().get();
		settle();
		exchange(f, "DX2024");
		// This screen's wording differs from NotUsedActivity's by one character, and the test
		// expects each screen's own text.
		assertEquals("优惠劵兑换成功", lastToast());
		exchange(f, "DX2024");
		assertEquals("兑换码已被使用", lastToast());
		exchange(f, "OLD2019");
		assertEquals("兑换码已过期", lastToast());
		// Only the first exchange added a coupon: the opening one plus DX2024 makes 2; the used
		// and expired codes add nothing.
		assertEquals(2, heldCount());
	}

	@Test
	public void unusedCouponsComeFifteenAPage() {
		// 16 held plus the opening coupon makes 17: the first page shows 15, and scrolling to its
		// last row loads the remaining 2.
		for (int i = 0; i < 16; i++) {
			hold("405");
		}
		NotUsedActivity a = Robolectric.buildActivity(NotUsedActivity.class).setup().get();
		settle();
		ListView lv = a.findViewById(R.id.notused_listView);
		assertEquals(15, lv.getAdapter().getCount());
		scrollToEnd(lv);
		assertEquals(17, lv.getAdapter().getCount());
	}

	// ---- choose coupons for a payment (opened from BuyPackgeActivity)

	@Test
	public void chosenCouponsGoBackToThePayment() {
		// The first coupon comes preset through Constants.ids by openForPayment, so its row shows
		// ticked; the second is merely held.
		String first = OPENING_COUPON; // 5, the payment applied it
		String second = hold("402"); // 10
		NotUsedActivity a = openForPayment("11", first);
		ListView lv = a.findViewById(R.id.notused_listView);
		assertEquals(2, lv.getAdapter().getCount());
		View row0 = row(lv, 0);
		CheckBox ck0 = row0.findViewById(R.id.n_ck);
		assertEquals(View.VISIBLE, ck0.getVisibility());
		assertTrue(ck0.isChecked()); // the coupon the payment applied
		// Ticks the 402 coupon in row 1.
		row(lv, 1).performClick();

		CouponsActivity coupons = (CouponsActivity) a.getParent();
		// Done sits on the parent CouponsActivity; the result joins the ids with ";" in row order
		// and adds up the money: 5 + 10 = 15.0.
		click(coupons, R.id.title_iv_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
		Intent result = shadowOf(coupons).getResultIntent();
		assertEquals(first + ";" + second, result.getStringExtra("id"));
		assertEquals("15.0", result.getStringExtra("couponMoney"));
		assertEquals(2, Constants.ids.size());
		assertTrue(a.isFinishing());
	}

	@Test
	public void choosingKeepsToTheStackingRules() {
		// Rows come out as 405 (opening), 401, 402; 401 is preset as the applied coupon.
		String single = hold("401"); // row 1, not stackable
		String ten = hold("402"); // row 2
		NotUsedActivity a = openForPayment("11", single);
		ListView lv = a.findViewById(R.id.notused_listView);
		CouponsActivity coupons = (CouponsActivity) a.getParent();
		row(lv, 2).performClick(); // 401 (preset) + 402
		click(coupons, R.id.title_iv_ok);
		assertEquals("请选择可叠加的优惠券一起使用", lastToast());
		// Adding 405 makes three ticked coupons, which is over the two-coupon limit, so the screen
		// stays open.
		row(lv, 0).performClick(); // three
		click(coupons, R.id.title_iv_ok);
		assertEquals("最多只能使用两张优惠券", lastToast());
		assertFalse(a.isFinishing());

		// Unticking 405 and 401 leaves only 402, which passes both rules: id is that coupon's id
		// and money 10.0.
		row(lv, 0).performClick();
		row(lv, 1).performClick();
		click(coupons, R.id.title_iv_ok); // only 402
		assertEquals(ten, shadowOf(coupons).getResultIntent().getStringExtra("id"));
		assertEquals("10.0", shadowOf(coupons).getResultIntent().getStringExtra("couponMoney"));
	}

	@Test
	public void couponsScreenSwitchesItsTwoTabsAndShowsDoneOnlyForAPayment() {
		// Both the static field and the intent extra are set, as openForPayment does; Done shows
		// only on the 未使用 tab when opened for a payment.
		CouponsActivity.classname = "OrderActivity";
		CouponsActivity c = Robolectric.buildActivity(CouponsActivity.class,
				new Intent().putExtra("classname", "OrderActivity")).setup().get();
		assertEquals("优惠劵", text(c, R.id.title_tv_title));
		assertEquals("未使用", c.getTabHost().getCurrentTabTag());
		assertEquals(View.VISIBLE, c.findViewById(R.id.title_iv_ok).getVisibility());
		click(c, R.id.coupons_radio_yes);
		assertEquals("未领取", c.getTabHost().getCurrentTabTag());
		assertEquals(View.GONE, c.findViewById(R.id.title_iv_ok).getVisibility());
		click(c, R.id.coupons_radio_no);
		assertEquals("未使用", c.getTabHost().getCurrentTabTag());
		assertEquals(View.VISIBLE, c.findViewById(R.id.title_iv_ok).getVisibility());

		CouponsActivity.classname = "MeActivity";
		CouponsActivity me = Robolectric.buildActivity(CouponsActivity.class,
				new Intent().putExtra("classname", "MeActivity")).setup().get();
		assertEquals(View.GONE, me.findViewById(R.id.title_iv_ok).getVisibility());
	}

	// ---- coupons to claim

	@Test
	public void claimingACouponMovesItToUnused() {
		FailureActivity f = Robolectric.buildActivity(FailureActivity.class).setup().get();
		settle();
		ListView lv = f.findViewById(R.id.failure_listView);
		// Of the claimable kinds, 404 has expired and 405 is already held, leaving three rows;
		// claiming row 1 after confirming drops the list to 2 and raises the held count to 2.
		assertEquals(3, lv.getAdapter().getCount()); // 404 has expired, 405 is held
		View row = row(lv, 1);
		assertEquals("新用户10元券", text(row, R.id.failure_name));
		row.performClick();
		settle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定领取该优惠劵？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(2, heldCount());

		NotUsedActivity n = Robolectric.buildActivity(NotUsedActivity.class).setup().get();
		settle();
		// The claimed coupon appears in row 1, after the opening coupon in row 0.
		assertEquals("新用户10元券", text(row(n.findViewById(R.id.notused_listView), 1), R.id.notused_name));
	}

	@Test
	public void fromAPaymentBothListsHoldOnlyCouponsOfThatShop() {
		// With shop flag "11", 403 (shop 12) drops out of the unused list; the claim list keeps
		// 401 and 402, since 405 is held.
		hold("403"); // 南山店 (shop 12); the opening 405 is for any shop
		Constants.flag = "11";
		FailureActivity f = Robolectric.buildActivity(FailureActivity.class).setup().get();
		NotUsedActivity n = Robolectric.buildActivity(NotUsedActivity.class).setup().get();
		settle();
		assertEquals(2, ((ListView) f.findViewById(R.id.failure_listView)).getAdapter().getCount()); // 401, 402 (405 held)
		assertEquals(1, ((ListView) n.findViewById(R.id.notused_listView)).getAdapter().getCount()); // 405
	}

	// ---- scratch card

	@Test
	public void scratchCardShowsThePrizeAndEachCardIsClaimed() {
		// Removes prizes that have no couponid, so every card wins a coupon and the claim adds
		// one.
		server.state.prizes.removeIf(p -> p.s("couponid").isEmpty());
		GuaGuaKaActivity g = Robolectric.buildActivity(GuaGuaKaActivity.class).setup().get();
		settle();
		claim(g);
		assertEquals("领取成功：5元优惠券已放入您的优惠券", lastToast());
		assertEquals(2, heldCount());

		// The ch button deals a new card; claiming it adds a third coupon and a second scratch
		// record.
		click(g, R.id.ch);
		claim(g);
		assertEquals("领取成功：5元优惠券已放入您的优惠券", lastToast());
		assertEquals(3, heldCount());
		assertEquals(2, server.state.scratches.size());
	}

	@Test
	public void aCouponTheUserUnticksStaysUnticked() {
		// The preset coupon starts ticked; after the user unticks it, it must stay unticked even
		// though it is still in Constants.ids, and the result id becomes "".
		NotUsedActivity a = openForPayment("11", OPENING_COUPON);
		ListView lv = a.findViewById(R.id.notused_listView);
		assertTrue(((CheckBox) row(lv, 0).findViewById(R.id.n_ck)).isChecked());
		row(lv, 0).performClick();
		assertFalse(((CheckBox) row(lv, 0).findViewById(R.id.n_ck)).isChecked());
		click((CouponsActivity) a.getParent(), R.id.title_iv_ok);
		assertEquals("", shadowOf(a.getParent()).getResultIntent().getStringExtra("id"));
	}

	@Test
	public void bothCouponListsOfferReloadWhenTheServerRefusesThem() {
		// Both list queries throw Refused, so each screen shows its reload panel instead of a
		// list.
		server.route("/UpAction/useroper_queryCouponsNotUsed", r -> {
			throw new Refused("系统繁忙");
		});
		server.route("/UpAction/useroper_queryCouponsNotReceiving", r -> {
			throw new Refused("系统繁忙");
		});
		NotUsedActivity n = Robolectric.buildActivity(NotUsedActivity.class).setup().get();
		FailureActivity f = Robolectric.buildActivity(FailureActivity.class).setup().get();
		settle();
		assertEquals(View.VISIBLE, n.findViewById(R.id.notused_rl_reload).getVisibility());
		assertEquals(View.VISIBLE, f.findViewById(R.id.failure_rl_reload).getVisibility());
		// Registering the wallet routes again restores the normal handlers in place of the
		// refusing ones, so reload fills 1 unused and 3 claimable rows, as in the other tests.
		WalletRoutes.register(server, server.state);
		click(n, R.id.notused_btn_reload);
		click(f, R.id.failure_btn_reload);
		assertEquals(1, ((ListView) n.findViewById(R.id.notused_listView)).getAdapter().getCount());
		assertEquals(3, ((ListView) f.findViewById(R.id.failure_listView)).getAdapter().getCount());
	}

	// ---- helpers

	private Rec user() {
		return State.find(server.state.users, "uid", UID);
	}

	/** Gives the user a coupon of this kind as a claim would; returns its usercouponid. */
	private String hold(String couponid) {
		// The new record has status "0" and an empty orderid, like an unused coupon from a claim.
		String id = server.state.newId();
		server.state.userCoupons.add(Rec.of("usercouponid", id, "uid", UID, "couponid", couponid, "status", "0",
				"orderid", "", "from", "claim", "adddate", "2024-01-01 00:00:00"));
		return id;
	}

	private int heldCount() {
		// Counts every coupon of the user, whatever its status.
		return State.where(server.state.userCoupons, "uid", UID).size();
	}

	/** The 未使用 tab as BuyPackgeActivity opens the coupons: shop flag, the applied coupon, classname OrderActivity. */
	private NotUsedActivity openForPayment(String shopid, String applied) {
		// Sets the statics as the payment screen would before opening the coupons: shop filter,
		// the applied coupon id and the caller's name.
		Constants.flag = shopid;
		Constants.ids.add(applied);
		CouponsActivity.classname = "OrderActivity";
		return unusedTab(Robolectric.buildActivity(CouponsActivity.class,
				new Intent().putExtra("classname", "OrderActivity")).setup().get());
	}

	/** Taps a balance offer and picks an item of the pay-method dialog. */
	private static void chooseItem(View row, int item) {
		row.performClick();
		// Picks the pay method by its item index in the dialog list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
	}

	private static void exchange(Activity a, String code) {
		((EditText) a.findViewById(R.id.coupon_et_code)).setText(code);
		click(a, R.id.coupon_btn_code);
		// Confirms the exchange dialog that the button opens; the server call and the list refresh
		// run in the settle that follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static void scrollToEnd(ListView lv) {
		// Selecting the last row is what triggers loading the next page.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		settle();
	}

	/** Wipes the card in rows, then confirms the claim dialog it opens. */
	private void claim(GuaGuaKaActivity g) {
		View card = ((android.view.ViewGroup) g.findViewById(R.id.my_layout)).getChildAt(0);
		// Settling first gives the card a laid-out size; with width or height 0 the wipe would
		// cover nothing.
		settle();
		int w = card.getWidth();
		int h = card.getHeight();
		long t = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Zig-zags down the card in 8 px steps, alternating the right and left edges: for y=0 x=w,
		// for y=8 x=0, for y=16 x=w, down to y=h; all events share time t.
		for (int y = 0; y <= h; y += 8) {
			card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (y / 8) % 2 == 0 ? w : 0, y, 0));
		}
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, h, 0));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// The claim dialog is prefilled with the user's phone and the scratch result id, which
		// must match a server scratch record for 5元优惠券.
		assertEquals(TEL, ((EditText) d.findViewById(R.id.ed1)).getText().toString());
		String scresultid = ((EditText) d.findViewById(R.id.ed2)).getText().toString();
		assertEquals("5元优惠券", State.find(server.state.scratches, "scresultid", scresultid).s("cardname"));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}
}
