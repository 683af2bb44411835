/*
 * Drives the booking screens end to end against the replacement server that AppTestBase starts.
 * Each test builds an activity from an intent shaped like the one its caller would send. It fills
 * the form by handing picker results back through receiveResult, clicks order, and then checks the
 * order, coupon and balance records the server now holds. Follow-on screens are built by hand from
 * nextStarted, and settle() runs between steps so replies land before the assertions. Static
 * fields that outlive one test are cleared before it, and PayTask.paid is cleared after it. The
 * helpers at the end build intents, results and server records, and dig slot buttons and stepper
 * parts out of the view trees.
 */
package com.dorlerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorlerix.activity.AddressActivity;
import com.dorlerix.activity.BuyPackgeActivity;
import com.dorlerix.activity.ContactActivity;
import com.dorlerix.activity.CouponsActivity;
import com.dorlerix.activity.DayActivity;
import com.dorlerix.activity.MainActivity;
import com.dorlerix.activity.MdOrderActivity;
import com.dorlerix.activity.OrderActivity;
import com.dorlerix.activity.OrdersActivity;
import com.dorlerix.activity.PackageActivity;
import com.dorlerix.activity.PackageDetailActivity;
import com.dorlerix.activity.ProjectOrderActivity;
import com.dorlerix.activity.TechnicianOrderActivity;
import com.dorlerix.activity.UsePackgeActivity;
import com.dorlerix.alipay.PayActivity;
import com.dorlerix.entity.ProjectEntity;
import com.dorlerix.server.Rec;
import com.dorlerix.server.State;
import com.dorlerix.tool.Constants;
import com.dorlerix.tool.MySpinnerData;
import com.dorlerix.util.DateUtil;
import com.dorlerix.util.MyApp;
import com.dorlerix.util.OperatorConfig;
import com.dorlerix.ylsz.R;
import com.dorlerix.ylsz.wxapi.WXPayEntryActivity;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** The order forms, the time picker, confirm and pay, packages bought and used. */
public class BookingJobsTest extends AppTestBase {

	/**
	 * Each test gets a fresh instance, so this is rebuilt per test. It is tomorrow's date plus
	 * "10:30", one of the picker's slots. The same string is handed back as DayActivity's result
	 * and is expected again as the stored orderdate.
	 */
	private final String tomorrow = DateUtil.getAddToday(1) + " 10:30";

	/**
	 * Runs before every test because these static fields keep their values from whatever ran
	 * earlier. Stale values would change which screen the time picker serves, which coupons count
	 * as chosen and which keys or next page the payment uses.
	 */
	@Before
	public void resetStatics() {
		// Cleared here so that only the time-picker tests, which set classname themselves, see a
		// value.
		TechnicianOrderActivity.classname = null;
		TechnicianOrderActivity.list1.clear();
		TechnicianOrderActivity.list2.clear();
		TechnicianOrderActivity.list3.clear();
		Constants.flag = "";
		Constants.ids.clear();
		// Empties the static payment keys so the Alipay test can check that PayActivity's keys
		// come from the server's payInfo.
		Constants.PARTNER = "";
		Constants.RSA_PRIVATE = "";
		PayActivity.nextPage = null;
	}

	/**
	 * Only the package-tab test sets PayTask.paid to true. Resetting it keeps Alipay answering
	 * unpaid in the other tests, as the 支付失败 check expects.
	 */
	@After
	public void unpaid() {
		PayTask.paid = false;
	}

	@Test
	public void homeVisitProjectFromTheProjectListIsBookedAndPaid() throws Exception {
		signIn();
		Rec p = State.find(server.state.projects, "pid", "101");
		// Changes the price on the server's own record. projectListIntent copies it, so the form
		// should show ￥99.5.
		p.put("mimoney", 99.5);
		OrderActivity form = Robolectric.buildActivity(OrderActivity.class, projectListIntent(p)).setup().get();
		settle();
		assertEquals("￥99.5", text(form, R.id.order_tv_unitprice));
		fillForm(form, R.id.order_rl_contact, R.id.order_rl_addr, R.id.order_rl_time);
		// One click on "+" moves the count from the project's minimum of 1 to 2 (shown as X2). The
		// total is then 2 × 99.5 = 199.0.
		plus(form.findViewById(R.id.order_numberpicker_count));
		assertEquals("X2", text(form, R.id.order_tv_number));
		assertEquals("199.0元", text(form, R.id.order_tv_total));
		((EditText) form.findViewById(R.id.order_et_yj)).setText("带上精油");
		click(form, R.id.order_btn_order);

		// The form only starts the payment screen, so the test builds it from the started intent
		// and lets its requests settle.
		BuyPackgeActivity pay = Robolectric.buildActivity(BuyPackgeActivity.class, nextStarted(form)).setup().get();
		settle();
		assertEquals("120分钟", text(pay, R.id.payorder_tv_time));
		assertEquals("X2", text(pay, R.id.payorder_tv_number));
		// 194.0 is the form's 199.0 less 5.0, the value of the opening user's coupon 9201.
		assertEquals("￥194.0元", text(pay, R.id.payorder_total));
		click(pay, R.id.payorder_btn_order);
		Rec o = lastOrder();
		// Order status "1" is the paid state when the balance pays, as opposed to "0" for the
		// unpaid WeChat and Alipay orders below.
		assertEquals(Arrays.asList("101", "2", "王五", tomorrow, "四川省,成都市,武侯区,天府大道1号", "带上精油", "194.0", "1"),
				Arrays.asList(o.s("pid"), o.s("ordernumber"), o.s("contactname"), o.s("orderdate"), o.s("orderaddress"),
						o.s("ordernotes"), o.s("ytotalprice"), o.s("orderstatus")));
	}

	@Test
	public void shopProjectKeepsThePickedContactOverTheDefault() throws Exception {
		signIn();
		// Adds 李四 as the default contact ("1"), so the form should fill it in before anything is
		// picked.
		contact("李四", "13900000003", "1");
		ActivityController<MdOrderActivity> ctl = Robolectric.buildActivity(MdOrderActivity.class, detailIntent("1")).setup();
		settle();
		MdOrderActivity form = ctl.get();
		assertEquals("李四", text(form, R.id.order_user));
		click(form, R.id.order_rl_contact);
		Intent started = nextStarted(form);
		// The pause, the result and the resume follow the real return from a picker. That way the
		// following check also covers anything the form does again on resume.
		ctl.pause();
		shadowOf(form).receiveResult(started, Activity.RESULT_OK, contactResult(contact("王五", "13900000002", "0")));
		ctl.resume();
		settle();
		assertEquals("王五", text(form, R.id.order_user));
		pick(form, R.id.order_rl_addr, AddressActivity.class, addressResult(address()));
		pick(form, R.id.order_rl_time, DayActivity.class, new Intent().putExtra("time", tomorrow));
		plus(form.findViewById(R.id.order_numberpicker_count));
		plus(form.findViewById(R.id.order_numberpicker_count));
		// 3 × 168.0 = 504.0. No coupon is taken off the form's own total.
		assertEquals("￥504.0元", text(form, R.id.order_md_total));
		((EditText) form.findViewById(R.id.order_et_yj)).setText("请准备热毛巾");
		click(form, R.id.order_btn_order);

		BuyPackgeActivity pay = Robolectric.buildActivity(BuyPackgeActivity.class, nextStarted(form)).setup().get();
		settle();
		click(pay, R.id.payorder_btn_order);
		Rec o = lastOrder();
		// 499.0 is 504.0 less the 5.0 coupon. plid holds the level id 1012 that detailIntent
		// passes as piid.
		assertEquals(Arrays.asList("1012", "3", "王五", "四川省,成都市,武侯区,天府大道1号", "请准备热毛巾", "499.0", "1"),
				Arrays.asList(o.s("plid"), o.s("ordernumber"), o.s("contactname"), o.s("orderaddress"), o.s("ordernotes"),
						o.s("ytotalprice"), o.s("orderstatus")));
	}

	@Test
	public void chosenCouponsLowerTheTotalAndTheBalancePays() throws Exception {
		signIn();
		// Gives the opening user a second coupon, 9202, next to 9201.
		server.state.userCoupons.add(coupon("9202", "402"));
		BuyPackgeActivity pay = Robolectric.buildActivity(BuyPackgeActivity.class, formIntent("2")).setup().get();
		settle();
		// The opening user's balance on the server starts at 500.0.
		assertEquals("￥500.0", text(pay, R.id.payorder_money_ye));
		// formIntent("2") orders two units at 168.0, so 336.0.
		assertEquals("336.0元", text(pay, R.id.payorder_tv_total));
		assertEquals("可优惠：￥5.0", text(pay, R.id.payorder_coupon));
		click(pay, R.id.payorder_rl_coupon);
		Intent coupons = nextStarted(pay);
		assertEquals(CouponsActivity.class.getName(), coupons.getComponent().getClassName());
		// NotUsedActivity hands back the chosen coupons' ids and their sum
		shadowOf(pay).receiveResult(coupons, Activity.RESULT_OK,
				new Intent().putExtra("id", "9201;9202").putExtra("couponMoney", "15.0"));
		// 336.0 less the 15.0 the coupon screen handed back gives 321.0.
		assertEquals("￥321.0元", text(pay, R.id.payorder_total));
		click(pay, R.id.payorder_btn_order);

		Rec o = lastOrder();
		// The balance pays, so 500.0 − 321.0 leaves 179.0 on the server.
		assertEquals(Arrays.asList("321.0", "1", "179.0"),
				Arrays.asList(o.s("ytotalprice"), o.s("orderstatus"), server.state.user(UID).s("money")));
		// Both chosen ids, 9201 and 9202, are now bound to the new order.
		assertEquals(2, State.where(server.state.userCoupons, "orderid", o.s("orderid")).size());
		// After paying, the screen goes to MainActivity and leaves PayActivity.nextPage set. The
		// test expects that value to name the order list.
		assertEquals(MainActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
		assertEquals("OrdersActivity", PayActivity.nextPage);
	}

	// WeChat and Alipay answer unpaid
	@Test
	public void weChatAndAlipayLeaveTheOrderUnpaidAndSaySo() throws Exception {
		signIn();
		BuyPackgeActivity pay = Robolectric.buildActivity(BuyPackgeActivity.class, formIntent("1")).setup().get();
		settle();
		click(pay, R.id.payorder_rl_wx);
		click(pay, R.id.payorder_btn_order);
		// The order is already stored, still unpaid, before WeChat answers.
		assertEquals("0", lastOrder().s("orderstatus"));
		// Opening the WeChat result screen from the started intent makes it report the cancelled
		// payment.
		Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted(pay)).setup();
		settle();
		assertEquals("支付结果：支付取消", lastToast());

		pay = Robolectric.buildActivity(BuyPackgeActivity.class, formIntent("1")).setup().get();
		settle();
		// Picks Alipay for a second, identical order.
		click(pay, R.id.payorder_rl_ai);
		click(pay, R.id.payorder_btn_order);
		PayActivity alipay = Robolectric.buildActivity(PayActivity.class, nextStarted(pay)).setup().get();
		settle();
		click(alipay, R.id.pay);
		// The Alipay answer arrives on another thread, so the test keeps settling for up to about
		// 2 seconds while it waits for the toast.
		awaitToast("支付失败");
		assertEquals("支付失败", lastToast());
		// The second-to-last order is the WeChat one and the last is the Alipay one. Both stay at
		// "0", and the 500.0 balance is untouched.
		assertEquals(Arrays.asList("0", "0", "500.0"), Arrays.asList(server.state.orders.get(server.state.orders.size() - 2)
				.s("orderstatus"), lastOrder().s("orderstatus"), server.state.user(UID).s("money")));
	}

	@Test
	public void timePickerOffersThreeDaysAndReturnsThePickedSlot() {
		// The picker reads this static to learn which form opened it. OrderActivity is the form
		// that, unlike the technician form, disables past slots.
		TechnicianOrderActivity.classname = "OrderActivity";
		DayActivity day = Robolectric.buildActivity(DayActivity.class).setup().get();
		settle();
		ViewGroup tabs = day.findViewById(R.id.pagerindicator);
		assertEquals(Arrays.asList("今天", "明天", "后天"), Arrays.asList(text(tabs.getChildAt(0)), text(tabs.getChildAt(1)),
				text(tabs.getChildAt(2))));
		// Today's slots should only be enabled from 45 minutes ahead. If that moment has already
		// crossed midnight, "24:00" sorts after every HH:mm label, so every slot today should be
		// disabled.
		Date soon = new Date(System.currentTimeMillis() + 45 * 60000);
		String earliest = DateUtil.getToday().equals(new SimpleDateFormat("yyyy-MM-dd").format(soon))
				? new SimpleDateFormat("HH:mm").format(soon) : "24:00";
		// Zero-padded HH:mm strings compare in time order. For example, with an earliest time of
		// 10:05, "10:00" must be disabled and "10:30" enabled. The label is the message, so a
		// failure names the slot.
		for (Button b : slots(day, 0)) {
			assertEquals(b.getText().toString(), b.getText().toString().compareTo(earliest) >= 0, b.isEnabled());
		}
		tabs.getChildAt(1).performClick();
		slot(day, 1, "10:30").performClick();
		// The picker answers with result code 1 and the picked date and time, then finishes.
		assertEquals(1, shadowOf(day).getResultCode());
		assertEquals(tomorrow, shadowOf(day).getResultIntent().getStringExtra("time"));
		assertTrue(day.isFinishing());
	}

	@Test
	public void technicianServiceIsBookedWithACouponAndPaidFromTheBalance() throws Exception {
		signIn();
		TechnicianOrderActivity form = Robolectric.buildActivity(TechnicianOrderActivity.class, technicianIntent())
				.setup().get();
		settle();
		// The technician form shows the 5.0 coupon and 168.0 − 5.0 = 163.0 from the start.
		assertEquals("可优惠：￥5.0", text(form, R.id.order_coupon));
		assertEquals("163.0元", text(form, R.id.order_tatal_price));
		fillForm(form, R.id.order_rl_contact, R.id.order_rl_addr, R.id.order_rl_time);
		plus(form.findViewById(R.id.order_numberpicker_count));
		// With two units the total is 2 × 168.0 − 5.0 = 331.0.
		assertEquals("331.0元", text(form, R.id.order_tatal_price));
		// This form pays from the balance straight away, with no separate payment screen.
		click(form, R.id.order_btn_order);
		assertEquals("支付成功 ", lastToast());
		Rec o = lastOrder();
		assertEquals(Arrays.asList("501", "2", "王五", tomorrow, "331.0", "1"), Arrays.asList(o.s("spid"),
				o.s("ordernumber"), o.s("contactname"), o.s("orderdate"), o.s("ytotalprice"), o.s("orderstatus")));
		// The saved user's money is brought up to 500.0 − 331.0 = 169.0.
		assertEquals("169.0", new OperatorConfig(form).getMoney());
		assertEquals(ProjectOrderActivity.class.getName(), nextStarted(form).getComponent().getClassName());
	}

	// The other two ways to pay, and the coupon list
	@Test
	public void technicianServicePaysByTheLastChosenWayWithTheServersAlipayKeys() throws Exception {
		signIn();
		TechnicianOrderActivity form = Robolectric.buildActivity(TechnicianOrderActivity.class, technicianIntent())
				.setup().get();
		settle();
		// Only checks that the coupon screen opens. No result is returned, so the default coupon
		// stays.
		click(form, R.id.order_rl_coupon);
		assertEquals(CouponsActivity.class.getName(), nextStarted(form).getComponent().getClassName());
		fillForm(form, R.id.order_rl_contact, R.id.order_rl_addr, R.id.order_rl_time);
		// Alipay is chosen first and WeChat after it. The test expects the later choice, WeChat,
		// to be used.
		click(form, R.id.order_iv_addr_ai);
		click(form, R.id.order_rl_wx);
		click(form, R.id.order_btn_order);
		assertEquals(WXPayEntryActivity.class.getName(), nextStarted(form).getComponent().getClassName());
		assertEquals("0", lastOrder().s("orderstatus"));

		form = Robolectric.buildActivity(TechnicianOrderActivity.class, technicianIntent()).setup().get();
		settle();
		fillForm(form, R.id.order_rl_contact, R.id.order_rl_addr, R.id.order_rl_time);
		click(form, R.id.order_rl_ai);
		click(form, R.id.order_btn_order);
		Robolectric.buildActivity(PayActivity.class, nextStarted(form)).setup();
		// Constants.PARTNER was emptied before the test, so a match here means PayActivity took
		// its key from the server's payInfo.
		assertEquals(server.state.payInfo.s("PARTNER"), PayActivity.PARTNER);
		assertEquals("0", lastOrder().s("orderstatus"));
	}

	// The coupon screen opened from the technician's form offers 完成, and the order takes the coupon chosen there
	@Test
	public void technicianServiceTakesTheCouponChosenOnTheCouponScreen() throws Exception {
		signIn();
		server.state.userCoupons.add(coupon("9202", "402")); // 10, after the opening user's 9201 (5)
		TechnicianOrderActivity form = open(TechnicianOrderActivity.class, technicianIntent());
		fillForm(form, R.id.order_rl_contact, R.id.order_rl_addr, R.id.order_rl_time);
		click(form, R.id.order_rl_coupon);
		Intent started = nextStarted(form);
		CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class, started).setup().get();
		// Opened from this form, the coupon screen shows its 完成 button.
		assertEquals(View.VISIBLE, coupons.findViewById(R.id.title_iv_ok).getVisibility());
		// Row 1 of the unused tab is 9202, the second coupon. The row is tapped to choose it.
		row((ListView) unusedTab(coupons).findViewById(R.id.notused_listView), 1).performClick();
		click(coupons, R.id.title_iv_ok);
		// Hands the coupon screen's own result back to the form.
		shadowOf(form).receiveResult(started, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
		assertEquals("可优惠：￥10.0", text(form, R.id.order_coupon));
		click(form, R.id.order_btn_order);
		Rec o = lastOrder();
		// 168.0 − 10.0 = 158.0. Coupon 9202 now carries the new order's id.
		assertEquals(Arrays.asList("158.0", "1", o.s("orderid")), Arrays.asList(o.s("ytotalprice"), o.s("orderstatus"),
				State.find(server.state.userCoupons, "usercouponid", "9202").s("orderid")));
	}

	// A technician booking and a package purchase take the user's first coupon, though another shop's
	@Test
	public void technicianBookingAndPackagePurchaseTakeAnotherShopsCoupon() throws Exception {
		signIn();
		// Raises the balance so that both payments, 163.0 and 394.0, fit.
		server.state.user(UID).put("money", "1000.0");
		// 南山店 (shop 12), before the opening user's 9201; technician 501 and package 302 are at shop 11
		server.state.userCoupons.addAll(0, Arrays.asList(coupon("9203", "403"), coupon("9204", "403")));
		TechnicianOrderActivity form = open(TechnicianOrderActivity.class, technicianIntent());
		fillForm(form, R.id.order_rl_contact, R.id.order_rl_addr, R.id.order_rl_time);
		click(form, R.id.order_btn_order);
		Rec technician = lastOrder();
		// 163.0 is 168.0 less 5.0: the form took a 5.0 coupon even though 9203 and 9204 belong to
		// shop 12.
		assertEquals(Arrays.asList("501", "163.0", "1"),
				Arrays.asList(technician.s("spid"), technician.s("ytotalprice"), technician.s("orderstatus")));

		Constants.flag = "12"; // left by an earlier screen
		// Opens the 套餐 tab and has row 1's order button start the payment screen for it.
		BuyPackgeActivity pay = open(BuyPackgeActivity.class, packageTabOrder(open(PackageActivity.class, new Intent()), 1));
		assertEquals("可优惠：￥5.0", text(pay, R.id.payorder_coupon));
		click(pay, R.id.payorder_btn_order);
		Rec meal = lastOrder(); // paid, a package's order is done at once ("4")
		assertEquals(Arrays.asList("302", "394.0", "4"), Arrays.asList(meal.s("smid"), meal.s("ytotalprice"), meal.s("orderstatus")));
		// The first such coupon, 9203, went to the technician order, and the next one, 9204, to
		// the package order.
		assertEquals(Arrays.asList(technician.s("orderid"), meal.s("orderid")), Arrays.asList(
				State.find(server.state.userCoupons, "usercouponid", "9203").s("orderid"),
				State.find(server.state.userCoupons, "usercouponid", "9204").s("orderid")));
	}

	@Test
	public void packageFromItsDetailIsBoughtWithTheBalance() throws Exception {
		signIn();
		Rec m = State.find(server.state.packages, "smid", "302");
		// Copies the package's fields from the server record into a Bundle under the same keys.
		// titleImage is the one key that is renamed, from setmealimgurl.
		Bundle row = new Bundle();
		for (String k : new String[] {"smid", "setmealname", "setmealterm", "setmealtimes", "setmealstatus", "setmealprice",
				"setmealdesc", "setmealonetime"}) {
			row.putString(k, m.s(k));
		}
		row.putString("titleImage", m.s("setmealimgurl"));
		PackageDetailActivity detail = Robolectric.buildActivity(PackageDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PackageDetailActivity.class).putExtras(row)).setup().get();
		settle();
		click(detail, R.id.detail_btn_order);
		BuyPackgeActivity pay = Robolectric.buildActivity(BuyPackgeActivity.class, nextStarted(detail)).setup().get();
		settle();
		assertEquals("足疗五次卡", text(pay, R.id.payorder_p_name));
		assertEquals("￥394.0元", text(pay, R.id.payorder_total));
		click(pay, R.id.payorder_btn_order);
		Rec bought = server.state.boughtPackages.get(server.state.boughtPackages.size() - 1);
		// The new purchase starts with 5 uses, and 500.0 − 394.0 leaves 106.0.
		assertEquals(Arrays.asList("302", "5", "106.0"),
				Arrays.asList(bought.s("smid"), bought.s("usesLeft"), server.state.user(UID).s("money")));
	}

	@Test
	public void boughtPackageIsUsedOnceAndTheOrderListOpens() throws Exception {
		signIn();
		UsePackgeActivity form = Robolectric.buildActivity(UsePackgeActivity.class).setup().get();
		settle();
		ListView list = form.findViewById(R.id.failure_listView);
		// The opening user has one bought package on the server.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("推拿十次卡", text(row, R.id.up_name));
		// Tapping the row selects that package for the order.
		row.performClick();
		fillForm(form, R.id.u_rl_contact, R.id.u_rl_addr, R.id.u_rl_time);
		click(form, R.id.u_btn_order);
		Rec o = lastOrder();
		// Using a package stores an order of kind "usepackage" with status "1". Bought package
		// 9101 is left with 9 uses.
		assertEquals(Arrays.asList("usepackage", "王五", tomorrow, "1", "9"), Arrays.asList(o.s("kind"), o.s("contactname"),
				o.s("orderdate"), o.s("orderstatus"), State.find(server.state.boughtPackages, "usmid", "9101").s("usesLeft")));
		assertEquals(ProjectOrderActivity.class.getName(), nextStarted(form).getComponent().getClassName());
	}

	// A package bought on the 套餐 tab and paid by Alipay goes on to its use; signed out, the tab's 预约套餐 signs
	// in first and then opens the use
	@Test
	public void packageTabBuysAPackageAndOpensItsUseAfterSigningIn() throws Exception {
		PayTask.paid = true;
		signIn();
		PackageActivity packages = open(PackageActivity.class, new Intent());
		BuyPackgeActivity pay = open(BuyPackgeActivity.class, packageTabOrder(packages, 1));
		click(pay, R.id.payorder_rl_ai);
		click(pay, R.id.payorder_btn_order);
		PayActivity alipay = open(PayActivity.class, nextStarted(pay));
		click(alipay, R.id.pay);
		awaitToast("支付成功");
		// A paid package purchase goes on to the package-use screen.
		assertEquals(UsePackgeActivity.class.getName(), nextStarted(alipay).getComponent().getClassName());

		// Clears the session's user number, so the tab treats the user as signed out.
		MyApp.getInstance().setUserNo("");
		click(packages, R.id.package_btn_yy);
		// 预约套餐 starts the login screen. Signing in there starts the package-use screen, which is
		// built from the login screen's started intent.
		UsePackgeActivity use = open(UsePackgeActivity.class, nextStarted(signInOn(nextStarted(packages))));
		assertEquals("推拿十次卡", text(row((ListView) use.findViewById(R.id.failure_listView), 0), R.id.up_name));
	}

	// rules: the checks of the forms, in their order
	@Test
	public void formsRefuseTheFirstMissingEntry() throws Exception {
		signIn();
		// Saves an empty user name, so the order form has no contact to fill in on its own.
		HashMap<String, String> noName = new HashMap<String, String>();
		noName.put("username", "");
		new OperatorConfig(RuntimeEnvironment.getApplication()).setAll(noName);
		// Counted here so the last line can show that none of the refused forms stored an order.
		int orders = server.state.orders.size();
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
				projectListIntent(State.find(server.state.projects, "pid", "102"))).setup().get();
		settle();
		click(order, R.id.order_btn_order);
		assertEquals("请输入联系人", lastToast());
		pick(order, R.id.order_rl_contact, ContactActivity.class, contactResult(contact("王五", "13900000002", "1")));
		click(order, R.id.order_btn_order);
		assertEquals("请输入预约地点", lastToast());

		TechnicianOrderActivity tech = Robolectric.buildActivity(TechnicianOrderActivity.class, technicianIntent())
				.setup().get();
		settle();
		pick(tech, R.id.order_rl_contact, ContactActivity.class, contactResult(contact("赵六", "13900000004", "0")));
		click(tech, R.id.order_btn_order);
		// With a contact set, the technician form's next refusal is about the missing time.
		assertEquals("请输入预约时间", lastToast());

		UsePackgeActivity use = Robolectric.buildActivity(UsePackgeActivity.class).setup().get();
		settle();
		click(use, R.id.u_btn_order);
		assertEquals("请输入联系人", lastToast());
		pick(use, R.id.u_rl_contact, ContactActivity.class, contactResult(contact("孙七", "13900000005", "0")));
		click(use, R.id.u_btn_order);
		assertEquals("请输入预约地点", lastToast());
		pick(use, R.id.u_rl_addr, AddressActivity.class, addressResult(address()));
		click(use, R.id.u_btn_order);
		assertEquals("请选择一个套餐", lastToast());
		// Every click above was refused, so the server holds the same number of orders as before.
		assertEquals(orders, server.state.orders.size());
	}

	// rules: the proposed time is a slot, never sooner than the form's lead time; the count stays within min..99
	@Test
	public void formsProposeAComingSlotAndKeepTheCountInRange() throws Exception {
		signIn();
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
				projectListIntent(State.find(server.state.projects, "pid", "101"))).setup().get();
		MdOrderActivity md = Robolectric.buildActivity(MdOrderActivity.class, detailIntent("2")).setup().get();
		UsePackgeActivity use = Robolectric.buildActivity(UsePackgeActivity.class).setup().get();
		settle();
		// Lead times differ: 30 minutes for the project and package-use forms, 45 for the shop
		// form.
		assertComingSlot(text(order, R.id.order_tv_time), 30);
		assertComingSlot(text(md, R.id.order_tv_time), 45);
		assertComingSlot(text(use, R.id.u_tv_time), 30);

		View stepper = md.findViewById(R.id.order_numberpicker_count);
		// detailIntent("2") sets the minimum to 2, so "-" cannot go below it.
		button(stepper, "-").performClick();
		assertEquals("2", text(stepper));
		// Typing a number above the range is pulled back to 99.
		number(stepper).setText("150");
		assertEquals("99", text(stepper));
		// 99 × 168.0 = 16632.0. The shop form's total follows the clamped count.
		assertEquals("￥16632.0元", text(md, R.id.order_md_total));
	}

	// the stepper's number field is 80dp wide at least on a dense screen too
	@Test
	@Config(qualifiers = "xhdpi")
	public void stepperFieldIsEightyDpWide() {
		signIn();
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
				projectListIntent(State.find(server.state.projects, "pid", "101"))).setup().get();
		// xhdpi has a density of 2, so 80dp comes to 160 pixels.
		assertEquals(160, number(order.findViewById(R.id.order_numberpicker_count)).getMinimumWidth());
	}

	// error path: a balance too low is refused, the order stays unpaid and the order list opens
	@Test
	public void balanceTooLowIsRefused() throws Exception {
		signIn();
		// 100.0 is below the 163.0 that one unit costs after the 5.0 coupon.
		server.state.user(UID).put("money", "100.0");
		BuyPackgeActivity pay = Robolectric.buildActivity(BuyPackgeActivity.class, formIntent("1")).setup().get();
		settle();
		click(pay, R.id.payorder_btn_order);
		assertEquals("余额不足", lastToast());
		assertEquals(Arrays.asList("0", "100.0"),
				Arrays.asList(lastOrder().s("orderstatus"), server.state.user(UID).s("money")));
		// Even when refused, the order is stored unpaid and the order list opens.
		assertEquals(OrdersActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
	}

	// error path: a refused package list offers 重新加载, which asks again
	@Test
	public void refusedPackageListIsReloaded() throws Exception {
		signIn();
		Rec user = server.state.user(UID);
		// Taking the user off the server makes it refuse the bought-package list. The record is
		// put back before the reload.
		server.state.users.remove(user);
		UsePackgeActivity use = Robolectric.buildActivity(UsePackgeActivity.class).setup().get();
		settle();
		assertEquals(View.VISIBLE, use.findViewById(R.id.failure_rl_reload).getVisibility());
		server.state.users.add(user);
		click(use, R.id.failure_btn_reload);
		settle();
		assertEquals(1, ((ListView) use.findViewById(R.id.failure_listView)).getAdapter().getCount());
	}

	// error path: an unreadable default-contact reply still frees the shop project's form
	@Test
	public void unreadableDefaultContactFreesTheForm() {
		signIn();
		// The handler returns null for the default-contact request, which this test treats as an
		// unreadable reply.
		server.route("/UpAction/userinfo_getDefaultContactInfo", r -> null);
		Robolectric.buildActivity(MdOrderActivity.class, detailIntent("1")).setup();
		settle();
		// The loading dialog must be closed once the reply has been handled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// the time picker opened from the technician's form (no booked slots loaded) still offers every slot
	@Test
	public void timePickerOpensFromTheTechnicianForm() {
		// Opened for the technician form, the picker loads no booked slots.
		TechnicianOrderActivity.classname = "TechnicianOrderActivity";
		DayActivity day = Robolectric.buildActivity(DayActivity.class).setup().get();
		settle();
		List<Button> tomorrowSlots = slots(day, 1);
		// Tomorrow offers one button for each entry of MySpinnerData.timeArray, and all of them
		// are enabled.
		assertEquals(MySpinnerData.timeArray.length, tomorrowSlots.size());
		for (Button b : tomorrowSlots) {
			assertTrue(b.isEnabled());
		}
	}

	// ---- helpers ----

	/** A contact of the opening user on the server under a new id; returns the id. */
	private String contact(String name, String phone, String isdefault) {
		// server.state.newId() keeps ids apart, so repeated calls with the same name make separate
		// records.
		return contact(server.state.newId(), name, phone, isdefault).s("usercontactid");
	}

	private String address() {
		// The address returned is always the same one in Chengdu, which the assertions expect as
		// the stored orderaddress.
		return address(server.state.newId(), "四川省,成都市,武侯区", "天府大道1号", "30.6", "104.0").s("usercontactid");
	}

	/** ContactActivity's result for a picked contact. */
	private Intent contactResult(String id) {
		// Reads the record back from the server, so the extras match what was stored under that
		// id.
		Rec c = State.find(server.state.contacts, "usercontactid", id);
		return new Intent().putExtra("ulname", c.s("contactname")).putExtra("ulTel", c.s("phone")).putExtra("uiaid", id);
	}

	/** AddressActivity's result for a picked address. */
	private Intent addressResult(String id) {
		Rec a = State.find(server.state.contacts, "usercontactid", id);
		return new Intent().putExtra("addressScq", a.s("addressScq")).putExtra("address", a.s("address"))
				.putExtra("uiaid", id).putExtra("latitude", a.s("latitude")).putExtra("longitude", a.s("longitude"));
	}

	/** Clicks the row, checks the picker it opens and hands back the picker's result. */
	private static void pick(Activity form, int row, Class<?> picker, Intent result) {
		// The click only queues the picker's intent. The assertion checks the right picker was
		// started before its result is handed back.
		click(form, row);
		Intent started = nextStarted(form);
		assertEquals(picker.getName(), started.getComponent().getClassName());
		shadowOf(form).receiveResult(started, Activity.RESULT_OK, result);
	}

	/** Picks a new contact, an address and tomorrow 10:30. */
	private void fillForm(Activity form, int contactRow, int addressRow, int timeRow) {
		// Each call adds a new, non-default 王五. The form takes the picked contact, not the
		// default.
		pick(form, contactRow, ContactActivity.class, contactResult(contact("王五", "13900000002", "0")));
		pick(form, addressRow, AddressActivity.class, addressResult(address()));
		pick(form, timeRow, DayActivity.class, new Intent().putExtra("time", tomorrow));
	}

	/** What ProjectAdapter's order button sends (the project as the project list serves it). */
	private static Intent projectListIntent(Rec p) {
		// Prefixes the image path with a host, as the project list serves it. Then a Gson round
		// trip turns the record into the ProjectEntity that list rows hold.
		Rec row = new Rec(p).with("pdimgurl", "http://www.app-server.example" + p.s("pdimgurl"));
		ProjectEntity item = new Gson().fromJson(new Gson().toJson(row), ProjectEntity.class);
		return new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("count", item.getQuantity())
				.putExtra("name", item.getName()).putExtra("time", String.valueOf(item.getTime())).putExtra("item", item);
	}

	/** What DetailActivity's 预约 sends (its own intent from MdProjectAdapter): project 101, level 高级 (168.0). */
	private static Intent detailIntent(String count) {
		// count and mininumber carry the same value, so the value passed is both the start count
		// and the minimum.
		return new Intent(RuntimeEnvironment.getApplication(), MdOrderActivity.class).putExtra("pid", "101")
				.putExtra("shopid", "11").putExtra("ptime", "60").putExtra("mininumber", count)
				.putExtra("scrollimageurl", "/Massage/img/project.png").putExtra("pdimgurl", "/Massage/img/project.png")
				.putExtra("unit_price", "168.0").putExtra("name", "中式全身推拿").putExtra("time", "60")
				.putExtra("count", count).putExtra("piid", "1012");
	}

	/** What MdOrderActivity hands on to BuyPackgeActivity. */
	private Intent formIntent(String number) {
		// Reuses the detail intent and points it at BuyPackgeActivity. The null usercontactid
		// leaves the form with no contact id.
		return detailIntent("1").setClass(RuntimeEnvironment.getApplication(), BuyPackgeActivity.class)
				.putExtra("time", tomorrow).putExtra("usercontactid", (String) null).putExtra("number", number)
				.putExtra("ordernotes", "");
	}

	/** What TechnicianProjectActivity's 预约 sends: technician 501 (高级), project 101 at its level 1012. */
	private static Intent technicianIntent() {
		// money is the level's unit price, 168.0. pid is the technician's id, and pdid is the
		// project's id.
		return new Intent(RuntimeEnvironment.getApplication(), TechnicianOrderActivity.class).putExtra("money", "168.0")
				.putExtra("count", "1").putExtra("pid", "501").putExtra("pdid", "101").putExtra("name", "中式全身推拿")
				.putExtra("piid", "1012");
	}

	/** A coupon held by the opening user, unused (as the server stores it). */
	private static Rec coupon(String id, String couponid) {
		// Status "0" and an empty orderid mark the coupon as unused. Paying fills in orderid.
		return Rec.of("usercouponid", id, "uid", UID, "couponid", couponid, "status", "0", "orderid", "", "from", "claim",
				"adddate", "2026-01-01 10:00:00");
	}

	/** What a package row's order button on the 套餐 tab starts. */
	private static Intent packageTabOrder(PackageActivity packages, int i) {
		// Clicks the order button of row i, counted after the list's header views.
		row((ListView) packages.findViewById(R.id.package_lv_list), i).findViewById(R.id.main_list_btn_order).performClick();
		return nextStarted(packages);
	}

	private Rec lastOrder() {
		// Orders are appended, so the last one is the newest. This throws if the server holds
		// none.
		return server.state.orders.get(server.state.orders.size() - 1);
	}

	private static void assertComingSlot(String time, int leadMinutes) throws Exception {
		// A parse failure throws, so a time not in "yyyy-MM-dd HH:mm" form fails the test.
		Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
		// substring(11) skips the 11 characters "yyyy-MM-dd " and leaves the HH:mm part to find
		// among the slots.
		assertTrue(time, Arrays.asList(MySpinnerData.timeArray).contains(time.substring(11)));
		// One minute is taken off the lead time as slack, since the form worked out its time
		// before this check.
		assertTrue(time, d.getTime() >= System.currentTimeMillis() + (leadMinutes - 1) * 60000L);
	}

	/** The slot buttons of a day tab (0 today, 1 tomorrow, 2 the day after). */
	private static List<Button> slots(DayActivity day, int tab) {
		// FragmentPagerAdapter tags each page as "android:switcher:" plus the pager id and the
		// position, so the tab number finds its fragment.
		Fragment f = day.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		TableLayout table = f.getView().findViewById(R.id.fragment_one_tb);
		List<Button> out = new ArrayList<Button>();
		// Walks the table row by row, so buttons come out in the order they are shown.
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				out.add((Button) row.getChildAt(j));
			}
		}
		return out;
	}

	private static Button slot(DayActivity day, int tab, String time) {
		for (Button b : slots(day, tab)) {
			if (b.getText().toString().equals(time)) {
				return b;
			}
		}
		// The message names the missing slot.
		throw new AssertionError(time);
	}

	/** The stepper's "+" or "-" button (AddAndSubView builds them in code). */
	private static Button button(View v, String label) {
		// Searches depth first and returns the first button with that label, or null if none
		// matches.
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static void plus(View stepper) {
		button(stepper, "+").performClick();
	}

	/** The stepper's number field (between "-" and "+"). */
	private static EditText number(View stepper) {
		// Walks down a fixed path: the stepper's first child, that child's second child, then its
		// first child. A change to AddAndSubView's layout breaks this path.
		return (EditText) ((ViewGroup) ((ViewGroup) ((ViewGroup) stepper).getChildAt(0)).getChildAt(1)).getChildAt(0);
	}

	/** The text of a TextView, or of the stepper's number field. */
	private static String text(View v) {
		// Any TextView reads its own text. Any other view is treated as a stepper and its number
		// field is read.
		return (v instanceof TextView ? (TextView) v : number(v)).getText().toString();
	}
}
