/*
 * Drives the order screens under Robolectric against server.state. Each test builds
 * OrdersActivity, ProjectOrderActivity, OrdersDetailActivity, PayActivity, WXPayEntryActivity or
 * EvaluationActivity, clicks through it, and checks both the screen and the order, user or comment
 * records the server holds. Static fields on the activities and on Constants keep whatever an
 * earlier test left, so the @Before method puts them back and the @After method clears the two
 * paid flags. The tab helper makes a ProjectOrderActivity a child of an OrdersActivity so the
 * order type picked by a radio button reaches the list. The rows helper then puts that type,
 * followed by each row's id and state, into one string for the assertions.
 */
package com.dorlerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alipay.sdk.app.PayTask;
import com.dorlerix.activity.EvaluationActivity;
import com.dorlerix.activity.MainActivity;
import com.dorlerix.activity.OrdersActivity;
import com.dorlerix.activity.OrdersDetailActivity;
import com.dorlerix.activity.ProjectOrderActivity;
import com.dorlerix.adapter.ProjectOrderAdapter;
import com.dorlerix.alipay.PayActivity;
import com.dorlerix.entity.ProjectOrderEntity;
import com.dorlerix.server.Rec;
import com.dorlerix.server.State;
import com.dorlerix.tool.Constants;
import com.dorlerix.ylsz.R;
import com.dorlerix.ylsz.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The 订单 tab, order detail, cancel, pay (balance, WeChat, Alipay), rating. */
public class OrderJobsTest extends AppTestBase {

	/**
	 * Signs in first, then resets every static these tests change or depend on, so no test sees a
	 * handler, class name, adapter list or next page left by another.
	 */
	@Before
	public void resetStatics() {
		signIn();
		// Type "0" is the type the in-progress tab lists, as the first test asserts.
		Constants.ordertype = "0";
		OrdersActivity.mHandler = null;
		ProjectOrderActivity.mHandler2 = null;
		ProjectOrderActivity.classname = null;
		ProjectOrderAdapter.list2 = null;
		PayActivity.nextPage = "";
	}

	/**
	 * Only paidAnswersGoOnAsTheCodeSays switches the paid flags on; clearing them after each test
	 * keeps every other test on the unpaid answers.
	 */
	@After
	public void unpaid() {
		WXApiStandIn.paid = false;
		PayTask.paid = false;
	}

	// ---- the three tabs

	@Test
	public void eachTabListsTheOrdersOfItsType() {
		OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
		// Each rows string begins with the type sent: 0 with no radio click, 1 after the complete
		// radio, 2 after the cancel radio.
		assertEquals("0 9001 待支付 9002 指派中", rows(tab(orders, 0).get()));
		assertEquals("1 9003 已完成（未评价） 9004 已完成（已评价） 9006 已完成（未评价）",
				rows(tab(orders, R.id.orders_radio_complete).get()));
		assertEquals("2 9005 退单", rows(tab(orders, R.id.orders_radio_cancel).get()));
		// The setCurrentTab calls do not click a radio, so a tab built afterwards with no click
		// still lists type 2, the type left by the last radio clicked.
		orders.setCurrentTab(1);
		orders.setCurrentTab(2);
		assertEquals("2 9005 退单", rows(tab(orders, 0).get()));
	}

	@Test
	public void aPageHoldsFifteenMoreComeOnScrollingAndTheListOnItsOwnShowsTheOpenOnes() {
		// Twenty copies of order 9001 with ids 9100 to 9119, plus the two open orders 9001 and
		// 9002, make 22 open orders.
		for (int i = 0; i < 20; i++) {
			server.state.orders.add(new Rec(order("9001")).with("orderid", String.valueOf(9100 + i)));
		}
		Constants.ordertype = "2"; // left by the 已取消 tab
		ProjectOrderActivity a = Robolectric.buildActivity(ProjectOrderActivity.class).setup().get();
		settle();
		ListView lv = a.findViewById(R.id.projectorder_listview);
		// The first page holds 15 rows; selecting row 14, the last one, and laying out the list
		// loads the other 7, giving 22.
		assertEquals(15, lv.getAdapter().getCount());
		lv.setSelection(14);
		layout(lv);
		settle();
		assertEquals(22, lv.getAdapter().getCount());
		// Opened on its own, the list replaced the leftover type 2 with 0, which is why open
		// orders were listed.
		assertEquals("0", Constants.ordertype);
	}

	// ---- cancel

	@Test
	public void cancelFromTheListOpenedOnItsOwnAfterTheConfirm() {
		ProjectOrderActivity a = Robolectric.buildActivity(ProjectOrderActivity.class).setup().get();
		settle();
		// The row's cancel button only asks; the order changes only after the positive button.
		row(a, 0).findViewById(R.id.btn_qx).performClick();
		settle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退单？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// Status 6 is the cancelled state, and the reload drops 9001, leaving 9002 alone on the
		// open list.
		assertEquals("6", order("9001").s("orderstatus"));
		assertEquals("0 9002 指派中", rows(a));
	}

	@Test
	public void theListShownCanBeDraggedWhileItReloadsAfterACancel() throws Exception {
		ProjectOrderActivity a = Robolectric.buildActivity(ProjectOrderActivity.class).setup().get();
		settle();
		ListView lv = a.findViewById(R.id.projectorder_listview);
		layout(lv);
		row(a, 0).findViewById(R.id.btn_qx).performClick();
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Each pass sleeps 10 ms and runs one main-looper task, for at most 500 passes, so the
		// drag below lands while the list is empty and page 1 is still loading.
		for (int i = 0; i < 500 && lv.getAdapter().getCount() > 0; i++) { // one task at a time, up to the emptying
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The emptied list stays visible during the reload rather than being swapped for another
		// view.
		assertEquals(View.VISIBLE, lv.getVisibility());
		// a drag on the list while page 1 is on its way
		drag(lv);
		settle();
		assertEquals("0 9002 指派中", rows(a));
	}

	@Test
	public void cancelFromTheDetailOnlyAfterTheConfirm() {
		OrdersDetailActivity d = detail("9001");
		click(d, R.id.od_btn_qx);
		// The negative button must leave the order at status 0; only the second, positive, confirm
		// cancels it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("0", order("9001").s("orderstatus"));
		click(d, R.id.od_btn_qx);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("6", order("9001").s("orderstatus"));
		// Once cancelled, the detail hides its whole button row.
		assertEquals(View.GONE, d.findViewById(R.id.od_ll_btn).getVisibility());
	}

	// ---- balance

	@Test
	public void balancePaysTheOrderOfTheTabShownAfterAnotherTabWasOpened() {
		OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
		// The open tab's activity is paused while the complete tab is built, then the in-progress
		// radio is clicked and the first activity resumed, so the payment runs on an activity that
		// was paused while another tab was shown.
		ActivityController<ProjectOrderActivity> open = tab(orders, 0).pause();
		tab(orders, R.id.orders_radio_complete).pause();
		orders.findViewById(R.id.orders_radio_in).performClick();
		open.resume();
		settle();
		// Balance pay sets 9001 to status 1 and takes its 128.0 price from the user's money, so
		// 372.0 is left from 500.0; the reloaded row then shows 指派中.
		choose(orders, row(open.get(), 0), 2); // 余额支付
		assertEquals("支付成功 ", lastToast());
		assertEquals("1", order("9001").s("orderstatus"));
		assertEquals("372.0", server.state.users.get(0).s("money"));
		assertEquals("0 9001 指派中 9002 指派中", rows(open.get()));
	}

	@Test
	public void aBalanceTooLowIsRefusedWithTheServersMessage() {
		// 100.0 is less than the 128.0 price, so the server refuses, and its own message is what
		// the toast shows.
		server.state.users.get(0).put("money", "100.0");
		OrdersDetailActivity d = detail("9001");
		d.findViewById(R.id.od_btn_pay).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 余额支付
		settle();
		assertEquals("余额不足", lastToast());
		assertEquals("0", order("9001").s("orderstatus"));
		// A refused payment changes neither the order status nor the money.
		assertEquals("100.0", server.state.users.get(0).s("money"));
	}

	// ---- WeChat and Alipay

	@Test
	public void weChatAndAlipayAnswerUnpaidAndTheOrderStaysUnpaid() throws Exception {
		OrdersDetailActivity d = detail("9001");
		d.findViewById(R.id.od_btn_pay).performClick();
		// Item 0 of the chooser starts WXPayEntryActivity; with the paid flag off it toasts 支付取消
		// and finishes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 微信支付
		Intent wx = nextStarted(d);
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		WXPayEntryActivity w = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
		assertEquals("支付结果：支付取消", lastToast());
		assertTrue(w.isFinishing());

		OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
		// Item 1 from a tab's row starts PayActivity with the order id as poid, and PayActivity
		// shows the price 128.0.
		choose(orders, row(tab(orders, 0).get(), 0), 1); // 支付宝支付, from the 进行中 tab
		Intent ali = nextStarted(orders);
		assertEquals("9001", ali.getStringExtra("poid"));
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, ali).setup().get();
		assertEquals("128.0", text(pay, R.id.product_price));
		pay.findViewById(R.id.pay).performClick();
		awaitToast("支付失败");
		assertEquals("支付失败", lastToast());
		// A failed Alipay payment keeps PayActivity open and the order unpaid at status 0.
		assertFalse(pay.isFinishing());
		assertEquals("0", order("9001").s("orderstatus"));
	}

	@Test
	public void paidAnswersGoOnAsTheCodeSays() throws Exception {
		// With both flags on, the WeChat entry toasts 支付成功 and the Alipay payment succeeds.
		WXApiStandIn.paid = true;
		PayTask.paid = true;
		ProjectOrderActivity list = Robolectric.buildActivity(ProjectOrderActivity.class).setup().get();
		settle();
		choose(list, row(list, 0), 0); // 微信支付, from the list opened on its own
		WXPayEntryActivity w = Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted(list)).setup().get();
		assertEquals("支付结果：支付成功", lastToast());
		assertTrue(w.isFinishing());

		Bundle b = new Bundle(); // as BuyPackgeActivity sends it after a booking
		b.putString("poid", "9001");
		b.putString("body", "福田推拿馆 中式全身推拿 x1");
		b.putString("pdname", "中式全身推拿");
		b.putString("totalPrice", "128.0");
		// With classname OrderActivity, a paid PayActivity starts MainActivity, sets ordertype
		// back to 0 and lands on the 订单 tab.
		b.putString("classname", "OrderActivity");
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent().putExtras(b)).setup().get();
		pay.findViewById(R.id.pay).performClick();
		awaitToast("支付成功");
		assertEquals("支付成功", lastToast());
		Intent main = nextStarted(pay);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("0", Constants.ordertype);
		assertEquals("订单", Robolectric.buildActivity(MainActivity.class, main).setup().get().getTabHost().getCurrentTabTag());
	}

	// ---- the detail in each state

	@Test
	public void theDetailShowsTheOrderAndWhatItsStateOffers() {
		OrdersDetailActivity d = detail("9001");
		assertEquals("中式全身推拿", text(d, R.id.od_tv_pname));
		assertEquals("￥128.0", text(d, R.id.od_tv_money));
		assertEquals("服务地址：广东省深圳市福田区福华路88号", text(d, R.id.od_tv_saddress));
		assertEquals("服务技师：" + State.find(server.state.shops, "shopid", "11").s("shopname"),
				text(d, R.id.od_tv_sartificer));
		assertEquals("服务时间：" + order("9001").s("orderdate"), text(d, R.id.od_tv_stime));
		String left = text(d, R.id.od_tv_time);
		// An unpaid order shows the time left as mm:ss starting at 29 or 30 minutes; 65 seconds of
		// looper time must change the text.
		assertTrue(left, left.matches("(29|30):\\d\\d"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		assertNotEquals(left, text(d, R.id.od_tv_time));

		d = detail("9002");
		// An assigned order shows its service code and no buttons.
		assertEquals(View.VISIBLE, d.findViewById(R.id.od_ll_code).getVisibility());
		assertEquals("80129002", text(d, R.id.od_tv_code));
		assertEquals(View.GONE, d.findViewById(R.id.od_ll_btn).getVisibility());

		d = detail("9003");
		// A done, unrated order reuses the two buttons: the cancel button reads 立即评价 and opens
		// rating with poid 9003, and the pay button shares through a chooser.
		assertEquals("立即评价", text(d, R.id.od_btn_qx));
		click(d, R.id.od_btn_qx);
		assertEquals("9003", nextStarted(d).getStringExtra("poid"));
		click(d, R.id.od_btn_pay); // 立即分享
		assertEquals(Intent.ACTION_CHOOSER, nextStarted(d).getAction());

		d = detail("9004");
		// A rated order shows its rating block with 4 stars and the comment prefixed by 其他：.
		assertEquals(View.VISIBLE, d.findViewById(R.id.od_ll_pl).getVisibility());
		assertEquals(4f, ((RatingBar) d.findViewById(R.id.od_ratingBar_zh)).getRating(), 0);
		assertEquals("其他：足底按摩很舒服。", text(d, R.id.od_tv_com));
	}

	@Test
	public void theUnpaidDetailsCountdownEndsWithTheScreen() {
		ActivityController<OrdersDetailActivity> c = detailOpened("9001");
		// Setup and this resume each load the detail, so two countdowns may have been started.
		c.pause().resume(); // loads the detail once more
		settle();
		c.pause().stop().destroy();
		String left = text(c.get(), R.id.od_tv_time);
		// After destroy, 65 seconds of looper time must not change the text, so no countdown from
		// either load outlives the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		assertEquals(left, text(c.get(), R.id.od_tv_time));
	}

	// ---- rating

	@Test
	public void ratingADoneOrderFromTheListStoresItAndTheDetailShowsIt() {
		OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
		// The complete radio makes the tab list type 1, whose first row is 9003; its pay button is
		// the 立即评价 button.
		orders.findViewById(R.id.orders_radio_complete).performClick();
		ProjectOrderActivity done = tab(orders, 0).get();
		row(done, 0).findViewById(R.id.btn_pay).performClick(); // 立即评价 on 9003
		EvaluationActivity e = rate(nextStarted(done), 4, "手法很好");
		assertTrue(e.isFinishing());
		Rec o = order("9003");
		// Rating moves the order to status 5 and stores a comment record holding the score and
		// text, which the detail then shows.
		assertEquals("5", o.s("orderstatus"));
		Rec c = State.find(server.state.comments, "orderid", "9003");
		assertEquals("4", c.s("qualityscore"));
		assertEquals("手法很好", c.s("comment"));

		OrdersDetailActivity d = detail("9003");
		assertEquals(4f, ((RatingBar) d.findViewById(R.id.od_ratingBar_zh)).getRating(), 0);
		assertEquals("其他：手法很好", text(d, R.id.od_tv_com));
	}

	@Test
	public void anEmptyCommentIsSentAsItIsAndARatedOrderIsRefused() {
		Intent it = new Intent().putExtra("poid", "9006");
		// An empty comment is accepted, the activity finishes, and the order's comment is stored
		// as the empty string.
		assertTrue(rate(it, 3, "").isFinishing());
		assertEquals("5", order("9006").s("orderstatus"));
		assertEquals("", order("9006").s("comment"));
		// A second rating of the same order is refused with the server's 订单已评价, the activity stays
		// open and the first score 3 is kept.
		assertFalse(rate(it, 5, "再评一次").isFinishing());
		assertEquals("订单已评价", lastToast());
		assertEquals("3", order("9006").s("attitudescore"));
	}

	// ---- helpers

	private Rec order(String id) {
		return State.find(server.state.orders, "orderid", id);
	}

	/** The tab's ProjectOrderActivity after a radio click (0: none), as OrdersActivity's tab host runs it. */
	private static ActivityController<ProjectOrderActivity> tab(OrdersActivity orders, int radio) {
		// Radio 0 skips the click, so the list uses the type the last click left.
		if (radio != 0) {
			orders.findViewById(radio).performClick();
		}
		ActivityController<ProjectOrderActivity> c = Robolectric.buildActivity(ProjectOrderActivity.class);
		// The parent is set before setup so that ProjectOrderActivity starts already attached to
		// OrdersActivity, as a tab would be.
		shadowOf(c.get()).setParent(orders);
		c.setup();
		settle();
		return c;
	}

	/** The order type sent, then id and state of each row. */
	private static String rows(ProjectOrderActivity a) {
		// Starting with the current type puts a wrong type in the same string as the rows, so one
		// assertion covers both.
		StringBuilder s = new StringBuilder(Constants.ordertype);
		ListView lv = a.findViewById(R.id.projectorder_listview);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// The id comes from the adapter item and the state from the row's view, so both the
			// data and the bound text are checked.
			s.append(' ').append(((ProjectOrderEntity) lv.getAdapter().getItem(i)).getOrderid())
					.append(' ').append(text(row(a, i), R.id.pr_tv_state));
		}
		return s.toString();
	}

	private static View row(ProjectOrderActivity a, int i) {
		return row((ListView) a.findViewById(R.id.projectorder_listview), i);
	}

	/** Taps the row's pay button and picks an item of the chooser its host shows. */
	private static void choose(Activity host, View row, int item) {
		row.findViewById(R.id.btn_pay).performClick();
		settle();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The chooser must be the one titled 支付方式; the tests label items 0, 1 and 2 as WeChat,
		// Alipay and balance.
		assertEquals("支付方式", shadowOf(chooser).getTitle().toString());
		shadowOf(chooser).clickOnItem(item);
		settle();
	}

	/** The detail as a list row opens it. */
	private OrdersDetailActivity detail(String id) {
		return detailOpened(id).get();
	}

	private ActivityController<OrdersDetailActivity> detailOpened(String id) {
		Rec o = order(id);
		// The extras are read from the server record, so the detail gets the name, price and body
		// the record holds.
		Intent it = new Intent().putExtra("orderid", id).putExtra("name", o.s("ordername"))
				.putExtra("money", o.s("ytotalprice")).putExtra("body", o.s("attach"));
		ActivityController<OrdersDetailActivity> c = Robolectric.buildActivity(OrdersDetailActivity.class, it).setup();
		settle();
		return c;
	}

	private static EvaluationActivity rate(Intent it, int stars, String comment) {
		EvaluationActivity e = Robolectric.buildActivity(EvaluationActivity.class, it).setup().get();
		((RatingBar) e.findViewById(R.id.ratingBar_quality)).setRating(stars);
		((EditText) e.findViewById(R.id.edit_evaluate)).setText(comment);
		// The caller decides by isFinishing whether the rating was accepted.
		click(e, R.id.title_iv_ok);
		return e;
	}
}
