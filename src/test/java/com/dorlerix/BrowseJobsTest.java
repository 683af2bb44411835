/*
 * Robolectric tests that drive the app's browsing screens (shop list and detail, technicians,
 * projects, packages, the home tabs and the city picker) against the server state that AppTestBase
 * supplies. Each test first edits server.state records to shape the replies, then opens screens
 * through start, which records their controllers in opened so closeScreens can tear them down in
 * order after the test. resetStatics clears the static fields that several screens read and write,
 * so one test's city, coordinates or technician id do not reach the next. Location reaches the app
 * through system properties written by locate. PacedSleep replaces SystemClock.sleep for the whole
 * class.
 */
package com.dorlerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorlerix.activity.BusinessDisplayActivity;
import com.dorlerix.activity.BuyPackgeActivity;
import com.dorlerix.activity.CityListActivity;
import com.dorlerix.activity.CommentListActivity;
import com.dorlerix.activity.DetailActivity;
import com.dorlerix.activity.IndexActivity;
import com.dorlerix.activity.LoginActivity;
import com.dorlerix.activity.MdCommentActivity;
import com.dorlerix.activity.MdOrderActivity;
import com.dorlerix.activity.MdServiceActivity;
import com.dorlerix.activity.MdTechniciansActivity;
import com.dorlerix.activity.MerchantActivity;
import com.dorlerix.activity.MerchantDetailActivity;
import com.dorlerix.activity.OrderActivity;
import com.dorlerix.activity.PackageActivity;
import com.dorlerix.activity.PackageDetailActivity;
import com.dorlerix.activity.ProjectActivity;
import com.dorlerix.activity.StoreDisplayActivity;
import com.dorlerix.activity.TdProjectActivity;
import com.dorlerix.activity.TechnicianActivity;
import com.dorlerix.activity.TechnicianDetailActivity;
import com.dorlerix.activity.TechnicianOrderActivity;
import com.dorlerix.activity.TechnicianProjectActivity;
import com.dorlerix.server.Rec;
import com.dorlerix.server.State;
import com.dorlerix.view.ProductDetailInfoPageTwo;
import com.dorlerix.ylsz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Browsing shops, technicians, projects and packages. */
@Config(shadows = BrowseJobsTest.PacedSleep.class)
public class BrowseJobsTest extends AppTestBase {

	/**
	 * The host's SystemClock.sleep returns at once, so MerchantActivity's banner thread would spin; here it pauses
	 * for real, 1/20 of the asked time.
	 */
	@Implements(SystemClock.class)
	public static class PacedSleep extends ShadowPausedSystemClock {
		/**
		 * Integer division scales the wait: a 3000 ms sleep waits 150 ms, and any request under 20
		 * ms waits 0 ms.
		 */
		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis / 20);
			} catch (InterruptedException e) {
				// Catching InterruptedException clears the thread's interrupt flag, so it is set
				// again here and the sleeping thread can still see that it was interrupted.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Controllers in the order start opened them; listsCanBeDraggedWhileTheyReloadOnReturn reads
	 * them by index, so that order matters there.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/**
	 * Tests such as technicians, listsOfferReloadWhenTheServerCannotBeReached and the city picks
	 * write these statics, so each test begins from a null cid and city, zero coordinates and no
	 * spid.
	 */
	@Before
	public void resetStatics() {
		MerchantActivity.cid = null;
		MerchantActivity.latitude = 0;
		MerchantActivity.longitude = 0;
		CityListActivity.city = null;
		TechnicianActivity.spid = null;
	}

	/**
	 * pause, stop and destroy run in that order on each screen this test opened; controllers built
	 * directly with Robolectric.buildActivity are not in the list and are closed by their own
	 * test.
	 */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
	}

	/**
	 * setup() takes the activity through create, start and resume. settle() runs before the
	 * activity is returned, and every test relies on that before it reads views filled from server
	 * replies.
	 */
	private <T extends Activity> T start(Class<T> cls, Intent it) {
		ActivityController<T> c = Robolectric.buildActivity(cls, it).setup();
		opened.add(c);
		settle();
		return c.get();
	}

	/** Starts the screen that {@code from} just started, with the intent it sent. */
	private <T extends Activity> T follow(Activity from, Class<T> cls) {
		// The intent is checked by started, so a screen that launched a different activity fails
		// here rather than at a later assertion.
		return start(cls, started(from, cls));
	}

	/**
	 * Coordinates are stored as decimal strings, e.g. 22.5431 becomes "22.5431".
	 */
	private static void locate(String city, double lat, double lon) {
		System.setProperty("location.city", city);
		System.setProperty("location.latitude", String.valueOf(lat));
		System.setProperty("location.longitude", String.valueOf(lon));
	}

	/** Lays the list out and shows its last row, as a user scrolling to the end. */
	private static void scrollToEnd(ListView lv) {
		// The first layout gives the list its rows and count. setSelection then targets the last
		// index, e.g. 14 when 15 rows are shown, and the second layout puts that row on screen so
		// the list can ask for its next page before settle().
		layout(lv);
		lv.setSelection(lv.getCount() - 1);
		layout(lv);
		settle();
	}

	/** Pauses and resumes a started screen, as when the user comes back to it. */
	private void comeBack(Activity a) {
		// Activities are matched by identity, so only screens opened through start are found; for
		// any other activity only settle() runs.
		for (ActivityController<?> c : opened) {
			if (c.get() == a) {
				c.pause().resume();
			}
		}
		settle();
	}

	/** The intent the screen started last, checked to be for {@code cls}. */
	private static Intent started(Activity from, Class<?> cls) {
		// getComponent() is null for an implicit intent, so the dial intent in the shop detail
		// test is read with nextStarted directly rather than through this method.
		Intent it = nextStarted(from);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return it;
	}

	private static String url(Activity a, int id) {
		// The cast fails if the id does not name a WebView.
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	/** Data rows of a list (without header and footer views). */
	private static int rows(ListView lv) {
		// No adapter counts as zero rows, which the tests meet when a list has nothing loaded.
		ListAdapter a = lv.getAdapter();
		// The adapter's count includes wrapped header and footer views: with one footer, a count
		// of 16 gives 15 data rows.
		return a == null ? 0 : a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The 商家 tab located in 深圳, its first shop (福田推拿馆) tapped. */
	private MerchantDetailActivity firstShop() {
		// Later tests rely on row 0 at these coordinates being 福田推拿馆.
		locate("深圳", 22.5431, 114.0579);
		MerchantActivity list = start(MerchantActivity.class, new Intent());
		row((ListView) list.findViewById(R.id.technician_listview), 0).performClick();
		return follow(list, MerchantDetailActivity.class);
	}

	/** The 技师 tab, with the statics the 商家 tab leaves (located in 深圳). */
	private TechnicianActivity technicians() {
		// TechnicianActivity is given cid and coordinates through these statics directly, so no
		// locate call is needed.
		MerchantActivity.cid = "1";
		MerchantActivity.latitude = 22.54;
		MerchantActivity.longitude = 114.05;
		return start(TechnicianActivity.class, new Intent());
	}

	/** The 技师 tab's row {@code i} or its 预约 button tapped: the intent it sends. */
	private Intent technician(int i, boolean book) {
		TechnicianActivity a = technicians();
		// Row i of the list is found here; whether the row itself or its 预约 button is tapped
		// decides which screen the returned intent opens.
		View r = row((ListView) a.findViewById(R.id.technician_listview), i);
		(book ? r.findViewById(R.id.t_btn_yy) : r).performClick();
		// The intent's target is not checked here; callers check it or pass it to start.
		return nextStarted(a);
	}

	@Test
	public void shopsOfTheLocatedCityComeNearestFirstFifteenAPageAndTheBannerTurns() {
		// Twenty copies of shop 3 get ids 90 to 919 and latitudes 23.20 to 23.39. From 23.13 the
		// existing shop 天河推拿中心 is nearest, 分店0 comes next and 分店19 is farthest, so the city has 21
		// shops: 15 on the first page and 6 more after scrolling.
		for (int i = 0; i < 20; i++) {
			server.state.shops.add(new Rec(server.state.shops.get(3)).with("shopid", "9" + i)
					.with("shopname", "分店" + i).with("latitude", 23.2 + i * 0.01));
		}
		locate("广州", 23.13, 113.32);
		MerchantActivity a = start(MerchantActivity.class, new Intent());
		assertEquals("广州", text(a, R.id.title_tv_position));
		ListView lv = (ListView) a.findViewById(R.id.technician_listview);
		assertEquals(15, rows(lv));
		assertEquals("天河推拿中心", text(row(lv, 0), R.id.mh_tv_name));
		assertEquals("分店0", text(row(lv, 1), R.id.mh_tv_name));
		scrollToEnd(lv);
		assertEquals(21, rows(lv));
		assertEquals("分店19", text(row(lv, 20), R.id.mh_tv_name));

		// Whichever page the banner shows at the start is the baseline it must move past.
		ViewPager banner = (ViewPager) a.findViewById(R.id.viewpager);
		int first = banner.getCurrentItem();
		// Wall-clock limit of 3 seconds: the banner thread uses the paced sleep, so its steps
		// arrive in real time, and settle() is repeated until the page changes or the time runs
		// out.
		long end = System.currentTimeMillis() + 3000;
		while (banner.getCurrentItem() == first && System.currentTimeMillis() < end) {
			settle();
		}
		assertTrue(banner.getCurrentItem() > first);
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.ll_point_group);
		// The dot index wraps with the page, e.g. page 6 maps to dot 1, and that dot must be the
		// enabled one.
		assertTrue(dots.getChildAt(banner.getCurrentItem() % 5).isEnabled());
	}

	@Test
	public void shopDetailShowsTheShopClaimsACouponAndOpensItsParts() {
		MerchantDetailActivity a = firstShop();
		assertEquals("福田推拿馆", text(a, R.id.md_tv_name));
		assertEquals("4.5分", text(a, R.id.md_tv_level));
		assertEquals("广东省深圳市福田区福华路88号", text(a, R.id.md_tv_address));
		assertEquals("300", text(a, R.id.md_tv_area));
		assertEquals("1", text(a, R.id.md_tv_tnumber));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.dot_layout)).getChildCount());
		assertEquals("买100送20", text(row((ListView) a.findViewById(R.id.md_discount_list), 0), R.id.discount_name));
		assertEquals(2, rows((ListView) a.findViewById(R.id.md_project_list)));
		assertEquals("2人评论", text(a, R.id.md_comment_number));
		assertEquals("测试用户", text(a, R.id.me_tv_name));

		// The first coupon starts with 50 left. A claim made before signing in only opens
		// LoginActivity; after signIn the claim opens a dialog whose positive button confirms it.
		ListView coupons = (ListView) a.findViewById(R.id.md_coupon_list);
		assertEquals("剩余50张", text(row(coupons, 0), R.id.md_coupon_time));
		row(coupons, 0).findViewById(R.id.md_coupon_btn_order).performClick();
		started(a, LoginActivity.class);
		signIn();
		row(coupons, 0).findViewById(R.id.md_coupon_btn_order).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("领取成功", lastToast());
		// After the claim the row shows one fewer coupon, and the server's newest user coupon is
		// 401.
		assertEquals("剩余49张", text(row(coupons, 0), R.id.md_coupon_time));
		assertEquals("401", server.state.userCoupons.get(server.state.userCoupons.size() - 1).s("couponid"));

		row((ListView) a.findViewById(R.id.md_project_list), 0).performClick();
		assertEquals("101", started(a, DetailActivity.class).getStringExtra("pid"));
		// The phone row sends an ACTION_DIAL intent with a tel: URI rather than an explicit one,
		// so it is checked field by field.
		click(a, R.id.md_rl_phone);
		Intent dial = nextStarted(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-80000011", dial.getDataString());
		click(a, R.id.md_rl_comm);
		MdCommentActivity all = follow(a, MdCommentActivity.class);
		assertEquals(2, rows((ListView) all.findViewById(R.id.com_lv_list)));
		click(a, R.id.md_rl_exhibition);
		BusinessDisplayActivity shown = follow(a, BusinessDisplayActivity.class);
		assertEquals("福田推拿馆", text(shown, R.id.title_tv_title));
		assertTrue(url(shown, R.id.dis_web).endsWith("/WeiXinAction/weixinmerchant_merchantinfotwos?type=android&mid=11"));
	}

	@Test
	public void techniciansNearbyOpenTheirProfileAndServices() {
		// Rows must come nearest first: the distance texts have their 公里 suffix removed and are
		// compared as numbers.
		TechnicianActivity a = technicians();
		ListView lv = (ListView) a.findViewById(R.id.technician_listview);
		View near = row(lv, 0);
		View far = row(lv, 1);
		assertEquals("张师傅", text(near, R.id.technician_name));
		assertEquals("男", text(near, R.id.technician_sex));
		assertEquals("李师傅", text(far, R.id.technician_name));
		assertEquals("女", text(far, R.id.technician_sex));
		assertEquals("12单", text(far, R.id.t_number));
		assertTrue(Double.parseDouble(text(near, R.id.gps_tv_distance).replace("公里", ""))
				< Double.parseDouble(text(far, R.id.gps_tv_distance).replace("公里", "")));
		// Opening a profile also stores the technician's id in the static TechnicianActivity.spid,
		// which is checked next alongside the intent extras.
		near.performClick();
		Intent profile = started(a, TechnicianDetailActivity.class);
		assertEquals("张师傅", profile.getStringExtra("name"));
		assertEquals("高级", profile.getStringExtra("level"));
		assertEquals(text(near, R.id.t_number), profile.getStringExtra("count") + "单");
		assertEquals("501", TechnicianActivity.spid);
		// The 预约 button on the second row opens that technician's services with its own pid, level
		// and sex.
		far.findViewById(R.id.t_btn_yy).performClick();
		Intent services = started(a, TechnicianProjectActivity.class);
		assertEquals("502", services.getStringExtra("pid"));
		assertEquals("特级", services.getStringExtra("level"));
		assertEquals("女", services.getStringExtra("sex"));
	}

	// coming back to the 技师 tab or a comment list: the list can be dragged while page 1 reloads
	@Test
	public void listsCanBeDraggedWhileTheyReloadOnReturn() {
		// TechnicianActivity is opened first and CommentListActivity second, so opened.get(i)
		// lines up with lists[i].
		technician(0, false);
		start(CommentListActivity.class, new Intent());
		int[] lists = {R.id.technician_listview, R.id.cl_listView};
		for (int i = 0; i < lists.length; i++) {
			ListView lv = (ListView) opened.get(i).get().findViewById(lists[i]);
			int shown = rows(lv);
			assertTrue(shown > 0);
			layout(lv);
			// Pausing and resuming starts the page-1 reload; dragging during it must not fail, and
			// once settled the list shows the same row count as before.
			opened.get(i).pause().resume();
			drag(lv);
			settle();
			assertEquals(shown, rows(lv));
		}
	}

	@Test
	public void technicianProfileShowsItsHeaderTabsAndPagedComments() {
		Intent it = technician(0, false);
		TechnicianDetailActivity a = start(TechnicianDetailActivity.class, it);
		assertEquals("张师傅", text(a, R.id.tedetail_tv_name));
		assertEquals("高级按摩师", text(a, R.id.tedetail_jb));
		assertEquals("共服务" + it.getStringExtra("count") + "次", text(a, R.id.tedetail_tv_number));
		assertNotNull(shadowOf(a.getTabHost()).getSpecByTag("简介"));
		// The radio buttons switch the profile's tabs, and each tap is checked by the tag that
		// becomes current.
		click(a, R.id.te_radio_yes);
		assertEquals("评论", a.getTabHost().getCurrentTabTag());
		click(a, R.id.te_radio_project);
		assertEquals("项目", a.getTabHost().getCurrentTabTag());

		// Twenty comments dated the 10th to the 29th are added. The newest, 客人29, comes first, the
		// first page holds 15, and after scrolling all 21 show with the one existing comment, 老客户,
		// last.
		for (int i = 10; i < 30; i++) {
			server.state.comments.add(Rec.of("commentid", "c" + i, "shopid", "11", "spid", "501", "uid", "",
					"commentname", "客人" + i, "comment", "好", "attitudescore", "4", "qualityscore", "3",
					"speedscore", "4", "commentdate", "2024-06-" + i + " 10:00:00"));
		}
		CommentListActivity comments = start(CommentListActivity.class, new Intent());
		ListView lv = (ListView) comments.findViewById(R.id.cl_listView);
		assertEquals(15, rows(lv));
		assertEquals("客人29", text(row(lv, 0), R.id.cl_name));
		scrollToEnd(lv);
		assertEquals(21, rows(lv));
		assertEquals("老客户", text(row(lv, 20), R.id.cl_name));
		TdProjectActivity projects = start(TdProjectActivity.class, new Intent());
		assertEquals(5, rows((ListView) projects.findViewById(R.id.project_lv_list)));
	}

	@Test
	public void technicianServicesBookTheChosenOne() {
		// The 预约 path hands TechnicianProjectActivity the first technician's extras.
		TechnicianProjectActivity a = start(TechnicianProjectActivity.class, technician(0, true));
		assertEquals("张师傅", text(a, R.id.tp_view_name));
		assertEquals("男", text(a, R.id.tp_view_sex));
		assertEquals("级别：高级", text(a, R.id.tp_view_jb));
		ListView lv = (ListView) a.findViewById(R.id.failure_listView);
		assertEquals(2, rows(lv));
		assertEquals("中式全身推拿", text(row(lv, 0), R.id.tp_name));
		assertEquals("￥168.0", text(row(lv, 0), R.id.tp_money));
		// Booking before signing in opens LoginActivity with the booking fields (technician pid
		// 501 and piid 1012) in the intent.
		click(a, R.id.tp_btn_yy);
		Intent login = started(a, LoginActivity.class);
		assertEquals("Tp", login.getStringExtra("activity"));
		assertEquals("501", login.getStringExtra("pid"));
		assertEquals("1012", login.getStringExtra("piid"));
		signIn();
		// After sign-in, picking the second service changes what is booked: pdid becomes 102 and
		// money 118.0.
		row(lv, 1).performClick();
		click(a, R.id.tp_btn_yy);
		Intent order = started(a, TechnicianOrderActivity.class);
		assertEquals("102", order.getStringExtra("pdid"));
		assertEquals("118.0", order.getStringExtra("money"));
	}

	@Test
	public void projectsOpenTheirDetailWhichBooksTheChosenLevel() {
		ProjectActivity list = start(ProjectActivity.class, new Intent());
		ListView lv = (ListView) list.findViewById(R.id.project_lv_list);
		assertEquals(5, rows(lv));
		// A row's order button used before signing in opens LoginActivity marked "Pr".
		row(lv, 0).findViewById(R.id.main_list_btn_order).performClick();
		assertEquals("Pr", started(list, LoginActivity.class).getStringExtra("activity"));
		row(lv, 0).performClick();
		DetailActivity a = follow(list, DetailActivity.class);
		assertEquals("中式全身推拿", text(a, R.id.detail_tv_name));
		assertEquals("/60分钟", text(a, R.id.detail_tv_time));
		assertEquals("￥128.0", text(a, R.id.detail_tv_price));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.dot_layout)).getChildCount());
		assertTrue(url(a, R.id.detail_web).endsWith("weixinmerchant_projectinfotwos?type=android&pid=101"));
		// The senior button switches the shown price from 128.0 to 168.0, and that price and level
		// reach the login intent.
		click(a, R.id.detail_btn_senior);
		assertEquals("￥168.0", text(a, R.id.detail_tv_price));
		click(a, R.id.detail_btn_order);
		Intent login = started(a, LoginActivity.class);
		assertEquals("Da", login.getStringExtra("activity"));
		assertEquals("168.0", login.getStringExtra("unit_price"));
		assertEquals("1012", login.getStringExtra("piid"));
		signIn();
		click(a, R.id.detail_btn_order);
		Intent order = started(a, MdOrderActivity.class);
		assertEquals("11", order.getStringExtra("shopid"));
		assertEquals("60", order.getStringExtra("ptime"));
		assertEquals("1", order.getStringExtra("mininumber"));
		// The same list button, now tapped while signed in, opens OrderActivity instead of the
		// login screen.
		row(lv, 0).findViewById(R.id.main_list_btn_order).performClick();
		started(list, OrderActivity.class);
	}

	@Test
	public void packagesOpenTheirDetailAndHandTheBuyScreenWhatItReads() {
		PackageActivity list = start(PackageActivity.class, new Intent());
		ListView lv = (ListView) list.findViewById(R.id.package_lv_list);
		assertEquals(3, rows(lv));
		assertEquals("推拿十次卡", text(row(lv, 0), R.id.main_list_tv_name));
		// Without sign-in the package row's order button opens LoginActivity carrying activity
		// "Pka" and ptime 60.
		row(lv, 0).findViewById(R.id.main_list_btn_order).performClick();
		Intent login = started(list, LoginActivity.class);
		assertEquals("Pka", login.getStringExtra("activity"));
		assertEquals("60", login.getStringExtra("ptime"));
		row(lv, 0).performClick();
		PackageDetailActivity a = follow(list, PackageDetailActivity.class);
		assertEquals("推拿十次卡", text(a, R.id.detail_tv_name));
		assertEquals("￥980.0", text(a, R.id.detail_tv_price));
		assertTrue(url(a, R.id.detail_web).endsWith("/html/setMealTwo.html?id=301"));
		// The detail screen's order button first opens login marked "Pda"; after signIn it opens
		// BuyPackgeActivity, which shows the package's name, quantity X1, time and total.
		click(a, R.id.detail_btn_order);
		assertEquals("Pda", started(a, LoginActivity.class).getStringExtra("activity"));
		signIn();
		click(a, R.id.detail_btn_order);
		BuyPackgeActivity buy = follow(a, BuyPackgeActivity.class);
		assertEquals("推拿十次卡", text(buy, R.id.payorder_p_name));
		assertEquals("X1", text(buy, R.id.payorder_tv_number));
		assertEquals("60分钟", text(buy, R.id.payorder_tv_time));
		assertEquals("980.0元", text(buy, R.id.payorder_tv_total));
	}

	@Test
	public void homeSwitchesProjectsAndPackagesAndShowsThePickedCity() {
		IndexActivity a = start(IndexActivity.class, new Intent());
		// The 套餐 tab exists, but 项目 is current first; the two buttons switch between them.
		assertNotNull(shadowOf(a.getTabHost()).getSpecByTag("套餐"));
		assertEquals("项目", a.getTabHost().getCurrentTabTag());
		click(a, R.id.rtn_btn_t);
		assertEquals("套餐", a.getTabHost().getCurrentTabTag());
		click(a, R.id.rtn_btn_p);
		assertEquals("项目", a.getTabHost().getCurrentTabTag());
		assertEquals(View.VISIBLE, a.findViewById(R.id.title_ll_position).getVisibility());
		click(a, R.id.title_ll_position);
		CityListActivity picker = follow(a, CityListActivity.class);
		ListView cities = (ListView) picker.findViewById(R.id.country_lvcountry);
		// Picking position 1 (id 1) makes the picker finish with RESULT_OK; comeBack then resumes
		// the home screen, which shows the picked city 广州.
		cities.performItemClick(row(cities, 1), 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		comeBack(a);
		assertEquals("广州", text(a, R.id.title_tv_position));
	}

	// rules and error paths

	@Test
	public void aCityTheServerDoesNotServeOpensThePickerAndThePickLoadsThatCity() {
		// No locate call is made here; the test expects the resolved city to be outside the
		// service area, so the list stays empty and the picker opens with classname
		// "MainActivity".
		MerchantActivity a = start(MerchantActivity.class, new Intent());
		assertEquals("您所在的地区不在服务范围，请选择其他城市查看", lastToast());
		ListView lv = (ListView) a.findViewById(R.id.technician_listview);
		assertEquals(0, rows(lv));
		Intent it = started(a, CityListActivity.class);
		assertEquals("MainActivity", it.getStringExtra("classname"));
		CityListActivity picker = start(CityListActivity.class, it);
		ListView cities = (ListView) picker.findViewById(R.id.country_lvcountry);
		// Picking row 0 (深圳) and resuming the shop list loads that city's 3 shops.
		cities.performItemClick(row(cities, 0), 0, 0);
		comeBack(a);
		assertEquals("深圳", text(a, R.id.title_tv_position));
		assertEquals(3, rows(lv));
	}

	@Test
	public void shopDetailShowsTwoCouponsAndProjectsUntilAskedAndRefusesASecondClaim() {
		// Two copies of coupon 0 (ids 490 and 491) give the shop 3 coupons; the list shows 2 and
		// offers the other 1 until md_rl_coupon_ck is tapped.
		for (int i = 0; i < 2; i++) {
			server.state.coupons.add(new Rec(server.state.coupons.get(0)).with("couponid", "49" + i));
		}
		// A copy of project 101 with pid 199 gives the shop 3 projects, of which 2 show until
		// md_rl_project_ck is tapped.
		server.state.projects.add(new Rec(server.state.projects.get(0)).with("pid", "199"));
		MerchantDetailActivity a = firstShop();
		ListView coupons = (ListView) a.findViewById(R.id.md_coupon_list);
		ListView projects = (ListView) a.findViewById(R.id.md_project_list);
		assertEquals(2, rows(coupons));
		assertEquals("查看其它1张优惠劵", text(a, R.id.md_tv_cnumber));
		click(a, R.id.md_rl_coupon_ck);
		assertEquals(3, rows(coupons));
		assertEquals(2, rows(projects));
		assertEquals("查看其它1项服务", text(a, R.id.md_tv_pnumber));
		click(a, R.id.md_rl_project_ck);
		assertEquals(3, rows(projects));

		signIn();
		// The same coupon is claimed twice; the second claim is refused and the count drops only
		// once, from 50 to 49.
		for (int i = 0; i < 2; i++) {
			row(coupons, 0).findViewById(R.id.md_coupon_btn_order).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
		}
		assertEquals("您已领取过该优惠券", lastToast());
		assertEquals("49", server.state.coupons.get(0).s("count"));
	}

	@Test
	public void listsOfferReloadWhenTheServerCannotBeReached() {
		// Requests go through the proxy on http.proxyPort; port 1 has no server, so every list
		// fails to load and shows its reload panel.
		System.setProperty("http.proxyPort", "1");
		MerchantActivity.cid = "1";
		assertEquals(View.VISIBLE, start(TechnicianActivity.class, new Intent())
				.findViewById(R.id.technician_rl_reload).getVisibility());
		assertEquals(View.VISIBLE, start(PackageActivity.class, new Intent())
				.findViewById(R.id.package_rl_reload).getVisibility());
		assertEquals(View.VISIBLE, start(CommentListActivity.class, new Intent())
				.findViewById(R.id.cl_rl_reload).getVisibility());
		ProjectActivity projects = start(ProjectActivity.class, new Intent());
		assertEquals(View.VISIBLE, projects.findViewById(R.id.project_rl_reload).getVisibility());
		// With the port pointed back at the test server, the reload button hides the panel and
		// fills the 5 projects.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		click(projects, R.id.project_btn_reload);
		assertEquals(View.GONE, projects.findViewById(R.id.project_rl_reload).getVisibility());
		assertEquals(5, rows((ListView) projects.findViewById(R.id.project_lv_list)));
	}

	@Test
	public void placeholderScreensOpen() {
		// Each screen must open, have a title view and not be finishing.
		for (Class<? extends Activity> c : new Class[] {StoreDisplayActivity.class, MdServiceActivity.class,
				MdTechniciansActivity.class}) {
			Activity a = start(c, new Intent());
			assertNotNull(a.findViewById(R.id.title_tv_title));
			assertEquals(false, a.isFinishing());
		}
	}

	@Test
	public void carouselsStopWhenTheirScreenCloses() {
		Rec p = State.find(server.state.projects, "pid", "101");
		// DetailActivity and MerchantDetailActivity are built here outside opened, so closeScreens
		// leaves them alone and this loop destroys them itself.
		ActivityController<DetailActivity> project = Robolectric.buildActivity(DetailActivity.class, new Intent()
				.putExtra("pid", "101").putExtra("scrollimageurl", p.s("scrollimageurl"))).setup();
		settle();
		locate("深圳", 22.5431, 114.0579);
		MerchantActivity list = start(MerchantActivity.class, new Intent());
		row((ListView) list.findViewById(R.id.technician_listview), 0).performClick();
		ActivityController<MerchantDetailActivity> shop = Robolectric.buildActivity(MerchantDetailActivity.class,
				started(list, MerchantDetailActivity.class)).setup();
		settle();
		for (ActivityController<? extends Activity> c : new ActivityController[] {project, shop}) {
			ViewPager pager = (ViewPager) c.get().findViewById(R.id.viewPager);
			int shown = pager.getCurrentItem();
			// On the paused main looper, 3100 ms of idle time moves each carousel exactly one
			// page.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
			assertEquals(shown + 1, pager.getCurrentItem());
			c.pause().stop().destroy();
			// After destroy, 6100 more ms must leave the page unchanged.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
			assertEquals(shown + 1, pager.getCurrentItem());
		}
	}

	@Test
	public void detailRepliesMissingAFieldStillCloseTheLoadingDialogAndTheWebPageKnowsItsBottom() {
		// A copy of project 101 saved as 109 with no projectlevel field; the loading dialog must
		// still be closed after the reply.
		Rec p = new Rec(State.find(server.state.projects, "pid", "101")).with("pid", "109");
		p.remove("projectlevel");
		server.state.projects.add(p);
		DetailActivity a = start(DetailActivity.class, new Intent().putExtra("pid", "109")
				.putExtra("scrollimageurl", p.s("scrollimageurl")));
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
		// A page built from detail_view_two with nothing scrolled reports that it is at the
		// bottom.
		ProductDetailInfoPageTwo page = new ProductDetailInfoPageTwo(a,
				a.getLayoutInflater().inflate(R.layout.detail_view_two, null));
		assertTrue(page.isAtBottom());

		// The handler for shop_getCCPByShopId returns null, and opening the first shop must still
		// close its loading dialog.
		server.route("/UpAction/shop_getCCPByShopId", r -> null);
		firstShop();
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
	}
}
