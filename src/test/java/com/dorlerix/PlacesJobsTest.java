/*
 * Exercises the address, contact and city screens under Robolectric, checking both what each
 * screen shows or returns and the records left in server.state. Address and contact lists act on
 * the classname extra they are opened with: a booking screen's name turns a row tap into a result
 * that carries the row and finishes, while MeActivity's name only lets the user manage the list.
 * Several tests chain screens: they take the intent a list started, open it as the next activity,
 * and hand the child's result back to the list with receiveResult. The @Before method clears the
 * city statics, then signs in.
 */
package com.dorlerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorlerix.activity.AddAddressActivity;
import com.dorlerix.activity.AddUserActivity;
import com.dorlerix.activity.AddressActivity;
import com.dorlerix.activity.CityListActivity;
import com.dorlerix.activity.ContactActivity;
import com.dorlerix.activity.MerchantActivity;
import com.dorlerix.activity.TechnicianActivity;
import com.dorlerix.server.Rec;
import com.dorlerix.server.State;
import com.dorlerix.util.CenterIcon;
import com.dorlerix.ylsz.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Addresses, contacts and the city. */
public class PlacesJobsTest extends AppTestBase {

	@Before
	public void signedIn() {
		// A city picked in one test would otherwise stay in these statics and change the
		// technician list in the next.
		CityListActivity.city = null;
		MerchantActivity.cid = null;
		signIn();
	}

	/**
	 * The classname extra names the screen that opened the list, which the lists use to choose
	 * between pick and manage mode.
	 */
	private static Intent from(String classname) {
		return new Intent().putExtra("classname", classname);
	}

	private static View row(Activity a, int list, int i) {
		return row((ListView) a.findViewById(list), i);
	}

	private static int count(Activity a, int list) {
		return ((ListView) a.findViewById(list)).getAdapter().getCount();
	}

	private static boolean isDefault(ContactActivity a, int i) {
		// The default is read from the row's radio button, so these checks cover what the list
		// shows rather than the server record.
		return ((RadioButton) row(a, R.id.tetlephone_listview, i).findViewById(R.id.rtn_default_xz)).isChecked();
	}

	private static void confirm(String message) {
		// Checks the latest dialog's message before confirming it, so a confirm goes only to the
		// expected question.
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
	}

	@Test
	public void bookingFormPicksAnAddressFromTheUsersList() {
		address("a1", "四川省,成都市,锦江区", "春熙路1号", "30.65", "104.08");
		AddressActivity a = open(AddressActivity.class, from("OrderActivity"));
		assertEquals(1, count(a, R.id.address_listview));
		View r = row(a, R.id.address_listview, 0);
		// The row joins the comma-separated region parts and the street with spaces.
		assertEquals("四川省 成都市 锦江区 春熙路1号", text(r, R.id.address_save));
		r.performClick();
		settle();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent res = shadowOf(a).getResultIntent();
		// The result keeps the region with its commas as addressScq and the street apart, with the
		// id as uiaid and both coordinates.
		assertEquals("四川省,成都市,锦江区", res.getStringExtra("addressScq"));
		assertEquals("春熙路1号", res.getStringExtra("address"));
		assertEquals("a1", res.getStringExtra("uiaid"));
		assertEquals("30.65", res.getStringExtra("latitude"));
		assertEquals("104.08", res.getStringExtra("longitude"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void addAddressFromANearbyPlaceAndTheListHoldsIt() {
		AddressActivity list = open(AddressActivity.class, from("MeActivity"));
		// An empty list shows the no-content view.
		assertEquals(View.VISIBLE, list.findViewById(R.id.address_rl_nocontent).getVisibility());
		click(list, R.id.title_im_add);
		Intent it = nextStarted(list);
		AddAddressActivity add = open(AddAddressActivity.class, it);
		// the fix moved the map; its centre is reverse-geocoded into one nearby place
		assertEquals(1, count(add, R.id.lv_address));
		View place = row(add, R.id.lv_address, 0);
		// The nearby place is named by its coordinates to six decimals.
		assertEquals("30.660000,104.060000", text(place, R.id.baiddu_detailed));
		// the centre icon is drawn at the map's centre
		View map = add.findViewById(R.id.bmapView);
		// Drawing the whole window makes CenterIcon record where it drew; the icon's vertical
		// middle must equal the map's, e.g. a map at top 100 with height 400 needs the icon
		// centred at 300.
		add.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		assertEquals(map.getTop() + map.getHeight() / 2, CenterIcon.top + CenterIcon.mBitmap.getHeight() / 2);
		ListView lv = (ListView) add.findViewById(R.id.lv_address);
		lv.performItemClick(place, 0, 0);
		settle();
		type(add, R.id.edit_detailed, "3栋2单元");
		click(add, R.id.title_iv_ok);

		Rec saved = State.where(server.state.contacts, "kind", "address").get(0);
		assertEquals("成都市", saved.s("addressScq"));
		// The saved address is the picked place name with the typed detail appended and no
		// separator, while the latitude is stored as 30.66.
		assertEquals("30.660000,104.0600003栋2单元", saved.s("address"));
		assertEquals("30.66", saved.s("latitude"));
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Intent res = shadowOf(add).getResultIntent();
		assertEquals(saved.s("usercontactid"), res.getStringExtra("uiaid"));
		assertEquals("104.06", res.getStringExtra("longitude"));

		// Handing the result back makes the list reload, and the new address then shows under its
		// city.
		shadowOf(list).receiveResult(it, Activity.RESULT_OK, res);
		settle();
		assertEquals(1, count(list, R.id.address_listview));
		assertEquals("成都市 30.660000,104.0600003栋2单元", text(row(list, R.id.address_listview, 0), R.id.address_save));
	}

	// error path: a save reply it cannot read closes the loading dialog and keeps the form open
	@Test
	public void anUnreadableSaveReplyClosesTheDialogAndKeepsTheForm() {
		server.route("/UpAction/userinfo_addContactInfo", r -> null);
		AddAddressActivity add = open(AddAddressActivity.class, new Intent());
		type(add, R.id.edit_detailed, "3栋2单元");
		click(add, R.id.title_iv_ok);
		// The loading dialog that the tap opened must be closed even though the reply could not be
		// read.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(add.isFinishing());
	}

	// Typed street, its suggestion geocoded; empty form refused
	@Test
	public void typedStreetIsSuggestedAndGeocodedAndAnEmptyFormIsRefused() {
		AddAddressActivity add = open(AddAddressActivity.class, new Intent());
		// The empty form is refused before anything is posted, so contacts stay empty.
		click(add, R.id.title_iv_ok);
		assertEquals("请输入详细地址", lastToast());
		assertTrue(server.state.contacts.isEmpty());
		assertFalse(add.isFinishing());

		AutoCompleteTextView street = (AutoCompleteTextView) add.findViewById(R.id.edit_street);
		type(add, R.id.edit_street, "春熙路");
		// The first suggestion for the typed street is the typed text itself.
		assertEquals("春熙路", street.getAdapter().getItem(0));
		// The listener is called directly with null views at position 0, as a tap on the first
		// suggestion; that geocodes the street so the saved latitude is filled and returned.
		street.getOnItemClickListener().onItemClick(null, null, 0, 0);
		settle();
		click(add, R.id.title_iv_ok);
		Rec saved = server.state.contacts.get(0);
		assertEquals("春熙路", saved.s("address"));
		assertFalse(saved.s("latitude").isEmpty());
		assertEquals(saved.s("latitude"), shadowOf(add).getResultIntent().getStringExtra("latitude"));
	}

	// Rule: from the personal centre a tap picks nothing; a new address from a booking form goes straight back
	@Test
	public void personalCentreOnlyManagesAndNewEntriesGoStraightBackToABookingForm() {
		address("a1", "成都市", "春熙路1号", "30.65", "104.08");
		AddressActivity me = open(AddressActivity.class, from("MeActivity"));
		// From MeActivity a row tap neither finishes nor sets a result.
		row(me, R.id.address_listview, 0).performClick();
		settle();
		assertFalse(me.isFinishing());
		assertNull(shadowOf(me).getResultIntent());

		AddressActivity booking = open(AddressActivity.class, from("UsePackgeActivity"));
		Intent added = new Intent().putExtra("uiaid", "a9").putExtra("address", "新地址");
		booking.findViewById(R.id.title_im_add).performClick();
		// From a booking screen, the add screen's result is passed straight on as this list's
		// result and the list finishes; the contact list does the same below.
		shadowOf(booking).receiveResult(nextStarted(booking), Activity.RESULT_OK, added);
		assertTrue(booking.isFinishing());
		assertEquals("a9", shadowOf(booking).getResultIntent().getStringExtra("uiaid"));

		ContactActivity contacts = open(ContactActivity.class, from("TechnicianOrderActivity"));
		Intent person = new Intent().putExtra("uiaid", "c9").putExtra("ulname", "李四").putExtra("ulTel", "13912345678");
		contacts.findViewById(R.id.title_im_add).performClick();
		shadowOf(contacts).receiveResult(nextStarted(contacts), Activity.RESULT_OK, person);
		assertTrue(contacts.isFinishing());
		assertEquals("c9", shadowOf(contacts).getResultIntent().getStringExtra("uiaid"));
	}

	@Test
	public void bookingFormPicksAContactAndGetsItsId() {
		contact("c1", "张三", "13900000001", "1");
		contact("c2", "李四", "13900000002", "0");
		ContactActivity a = open(ContactActivity.class, from("OrderActivity"));
		assertEquals(2, count(a, R.id.tetlephone_listview));
		// Row 1 is the second contact, c2, which is not the default; picking works on any row.
		row(a, R.id.tetlephone_listview, 1).performClick();
		settle();
		Intent res = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("李四", res.getStringExtra("ulname"));
		assertEquals("13900000002", res.getStringExtra("ulTel"));
		assertEquals("c2", res.getStringExtra("uiaid"));
		assertTrue(a.isFinishing());
	}

	// Rule: a contact named by the user's own number comes back under the user's saved name
	@Test
	public void ownNumberAsNameReturnsTheSavedUserName() {
		contact("c1", TEL, TEL, "1");
		// MdOrderActivity as the caller also puts the list in pick mode.
		ContactActivity a = open(ContactActivity.class, from("MdOrderActivity"));
		row(a, R.id.tetlephone_listview, 0).performClick();
		settle();
		assertEquals("测试用户", shadowOf(a).getResultIntent().getStringExtra("ulname"));
	}

	@Test
	public void manageContactsDefaultDeleteAddAndEdit() {
		contact("c1", "张三", "13900000001", "0");
		contact("c2", "李四", "13900000002", "1");
		ContactActivity a = open(ContactActivity.class, from("MeActivity"));
		assertFalse(isDefault(a, 0));
		assertTrue(isDefault(a, 1));

		// Making c1 the default asks first; after confirming, the server holds 1 for c1 and 0 for
		// c2, and both radio buttons follow, so the default moves rather than adds.
		row(a, R.id.tetlephone_listview, 0).findViewById(R.id.rtn_ll_default).performClick();
		confirm("确定设置为默认联系人?");
		assertEquals("设置成功", lastToast());
		assertEquals("1", server.state.contacts.get(0).s("isdefault"));
		assertEquals("0", server.state.contacts.get(1).s("isdefault"));
		assertTrue(isDefault(a, 0));
		assertFalse(isDefault(a, 1));

		// Deleting row 1 removes c2 from the server and from the list after the confirm.
		row(a, R.id.tetlephone_listview, 1).findViewById(R.id.delete_tv_user).performClick();
		confirm("确定删除该联系人？");
		assertEquals(1, server.state.contacts.size());
		assertEquals(1, count(a, R.id.tetlephone_listview));

		click(a, R.id.title_im_add);
		Intent add = nextStarted(a);
		assertEquals(AddUserActivity.class.getName(), add.getComponent().getClassName());
		// The add screen gets classname tianjia; the edit screen gets edit, the contact's id as
		// tid and its name.
		assertEquals("tianjia", add.getStringExtra("classname"));
		row(a, R.id.tetlephone_listview, 0).findViewById(R.id.t_tv_edit).performClick();
		Intent edit = nextStarted(a);
		assertEquals("edit", edit.getStringExtra("classname"));
		assertEquals("c1", edit.getStringExtra("tid"));
		assertEquals("张三", edit.getStringExtra("name"));
	}

	@Test
	public void addAndEditAContactAndTheListShowsIt() {
		contact("c1", "张三", "13900000001", "1");
		ContactActivity list = open(ContactActivity.class, from("MeActivity"));

		click(list, R.id.title_im_add);
		Intent addIt = nextStarted(list);
		AddUserActivity add = open(AddUserActivity.class, addIt);
		type(add, R.id.edit_user, "李四");
		type(add, R.id.edit_phone, "13912345678");
		// The 女 choice is stored as sex 1, and the list shows 女 for it.
		click(add, R.id.adduser_ll_nv);
		click(add, R.id.title_iv_ok);
		// A new contact is appended at index 1 with isdefault 0, and its new id comes back as
		// uiaid.
		Rec added = server.state.contacts.get(1);
		assertEquals("李四", added.s("contactname"));
		assertEquals("1", added.s("sex"));
		assertEquals("0", added.s("isdefault"));
		assertEquals(added.s("usercontactid"), shadowOf(add).getResultIntent().getStringExtra("uiaid"));
		shadowOf(list).receiveResult(addIt, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		settle();
		assertEquals(2, count(list, R.id.tetlephone_listview));
		assertEquals("女", text(row(list, R.id.tetlephone_listview, 1), R.id.telephone_sex));

		// edit the default contact: it stays the default
		row(list, R.id.tetlephone_listview, 0).findViewById(R.id.t_tv_edit).performClick();
		Intent editIt = nextStarted(list);
		AddUserActivity edit = open(AddUserActivity.class, editIt);
		assertEquals("13900000001", text(edit, R.id.edit_phone));
		assertTrue(((RadioButton) edit.findViewById(R.id.adduser_btn_nan)).isChecked());
		type(edit, R.id.edit_user, "张三丰");
		click(edit, R.id.title_iv_ok);
		Rec c1 = server.state.contacts.get(0);
		assertEquals("张三丰", c1.s("contactname"));
		assertEquals("1", c1.s("isdefault"));
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The edit result is handed back with no data, so the list reloads on the result code
		// alone; c1 keeps isdefault 1.
		shadowOf(list).receiveResult(editIt, Activity.RESULT_OK, null);
		settle();
		assertEquals("张三丰", text(row(list, R.id.tetlephone_listview, 0), R.id.telephone_name));
		assertTrue(isDefault(list, 0));
	}

	// Rules: a bad number or an empty name is refused with its toast and nothing is posted
	@Test
	public void badNumberOrEmptyNameIsRefused() {
		AddUserActivity add = open(AddUserActivity.class, from("tianjia"));
		type(add, R.id.edit_user, "李四");
		// A 10-digit number is refused, and so is a 12-digit one below; only 11 digits gets past
		// the number check.
		type(add, R.id.edit_phone, "1391234567");
		click(add, R.id.title_iv_ok);
		assertEquals("请输入正确的电话格式", lastToast());
		type(add, R.id.edit_phone, "139123456789");
		click(add, R.id.title_iv_ok);
		assertEquals("请输入正确的电话格式", lastToast());
		// With a valid 11-digit number, an empty name is refused with its own toast.
		type(add, R.id.edit_user, "");
		type(add, R.id.edit_phone, "13912345678");
		click(add, R.id.title_iv_ok);
		assertEquals("请输入用户名", lastToast());
		assertTrue(server.state.contacts.isEmpty());
		assertFalse(add.isFinishing());
	}

	@Test
	public void pickedCityComesBackAndTheTechnicianListReloadsForIt() {
		ActivityController<TechnicianActivity> tc = Robolectric.buildActivity(TechnicianActivity.class).setup();
		settle();
		TechnicianActivity tech = tc.get();
		click(tech, R.id.title_ll_position);
		Intent it = nextStarted(tech);
		CityListActivity cities = open(CityListActivity.class, it);
		// The city list holds two cities, 广州 second.
		assertEquals(2, count(cities, R.id.country_lvcountry));
		assertEquals("广州", text(row(cities, R.id.country_lvcountry, 1), R.id.city_name));
		ListView lv = (ListView) cities.findViewById(R.id.country_lvcountry);
		// Clicking position 1 returns city 广州 as the result and finishes the list.
		lv.performItemClick(row(cities, R.id.country_lvcountry, 1), 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		assertEquals("广州", shadowOf(cities).getResultIntent().getStringExtra("city"));
		assertTrue(cities.isFinishing());

		shadowOf(tech).receiveResult(it, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		// The technician screen gets the result, then the pause and resume reload it, so the title
		// shows 广州 and the list holds one technician.
		tc.pause().resume();
		settle();
		assertEquals("广州", text(tech, R.id.title_tv_position));
		assertEquals(1, count(tech, R.id.technician_listview));
	}
}
