// Part of the replacement backend (stand-in for the app's server).
package com.dorlerix.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Orders: booking (shop project, package, technician's service, a use of a bought package), the order lists and
 * detail, cancel, paying from the balance, rating. An order (state.orders) has orderstatus as the order list and
 * detail read it: "0" unpaid, "1" paid, "2" accepted, "3" in service, "4" done (not rated), "5" done and rated,
 * "6" cancelled, "7" expired (unpaid after PAY_MINUTES). Time moves orders on: see advance().
 */
public class OrderRoutes {

	/** Minutes an unpaid order waits for its payment (the Alipay request's it_b_pay is 30m too). */
	static final int PAY_MINUTES = 30;

	public static void register(ReplacementServer server, State state) {
		Random random = new Random();
		seedDates(state);

		// BuyPackgeActivity: uid, shopid, pid, plid, pnumber, orderdate ("yyyy-MM-dd HH:mm"), usercontactid, ordernotes,
		// usercouponids (";" between ids); for a package: smid instead of shopid/pid/plid/orderdate; optional
		// uiaidAddress (an address id: the service comes home, else it is at the shop)
		// -> content {orderid, ytotalprice, ordername, attach}: an unpaid order
		server.route("/UpAction/shop_getOrderByShop", r -> {
			Rec user = state.user(r.uid());
			String uid = user.s("uid");
			int count = count(r, "pnumber");
			Rec o = Rec.of("orderid", state.newId(), "uid", uid, "spid", "", "ordernumber", String.valueOf(count),
					"ordernotes", r.text("ordernotes"));
			contact(state, user, r.opt("usercontactid"), o);
			String smid = r.opt("smid");
			double unit;
			Rec shop;
			if (smid != null) {
				Rec p = State.get(state.packages, "smid", smid, "套餐不存在");
				Rec project = State.find(state.projects, "pid", p.s("pid"));
				shop = project == null ? null : State.find(state.shops, "shopid", project.s("shopid"));
				unit = p.d("setmealprice");
				o.with("kind", "package").with("smid", smid).with("pid", p.s("pid")).with("ordername", p.s("setmealname"))
						.with("orderdate", new SimpleDateFormat(MIN).format(new Date())).with("servicemin", 0)
						.with("attach", "套餐 " + p.s("setmealname") + " x" + count);
			} else {
				Rec project = State.get(state.projects, "pid", r.need("pid"), "项目不存在");
				String shopid = r.opt("shopid");
				if (shopid != null && !shopid.equals(project.s("shopid"))) {
					throw new Refused("该门店没有此项目");
				}
				shop = State.get(state.shops, "shopid", project.s("shopid"), "门店不存在");
				String plid = r.opt("plid");
				unit = price(project, plid);
				o.with("kind", "project").with("pid", project.s("pid")).with("plid", plid == null ? "" : plid)
						.with("ordername", project.s("pdname")).with("orderdate", serviceTime(r.opt("orderdate")))
						.with("servicemin", project.i("projecttime") * count)
						.with("attach", shop.s("shopname") + " " + project.s("pdname") + " x" + count);
			}
			o.put("shopid", shop == null ? "" : shop.s("shopid"));
			String address = r.opt("uiaidAddress");
			if (address != null) {
				address(state, uid, address, o);
			} else {
				o.put("orderaddress", shop == null ? "" : shop.s("address"));
			}
			// the coupon's shop is checked only where the app names one (a shop project order)
			place(state, o, unit, count, WalletRoutes.take(state, uid, r.s("usercouponids"), r.opt("shopid")));
			return ReplacementServer.content(o.pick("orderid", "ytotalprice", "ordername", "attach"));
		});

		// TechnicianOrderActivity: uid, uiaid (contact id), uiaidAddress (address id), pdid (project), piid (its level,
		// or the project id when it has none), pid (the technician's spid), orderDate, projectNumber, couponId
		// -> {PARTNER, RSA_PRIVATE, APPID, MCH_ID, API_KEY, ytotalPrice, projectOrderData {poid, pdid {pid, pdname}}}
		server.route("/JsonAction/JsonProjectJsonAction!orderDownByPersonnel.action", r -> {
			Rec user = state.user(r.uid());
			String uid = user.s("uid");
			Rec t = State.get(state.technicians, "spid", r.need("pid"), "技师不存在");
			Rec project = State.get(state.projects, "pid", r.need("pdid"), "项目不存在");
			Object pids = t.get("pids");
			if (!(pids instanceof List) || !((List<?>) pids).contains(project.s("pid"))) {
				throw new Refused("该技师不提供此项目");
			}
			int count = count(r, "projectNumber");
			String piid = r.opt("piid");
			double unit = price(project, piid == null || piid.equals(project.s("pid")) ? null : piid);
			Rec o = Rec.of("orderid", state.newId(), "uid", uid, "kind", "technician", "shopid", t.s("shopid"),
					"spid", t.s("spid"), "pid", project.s("pid"), "plid", piid == null ? "" : piid,
					"ordername", project.s("pdname"), "ordernumber", String.valueOf(count),
					"orderdate", serviceTime(r.opt("orderDate")), "servicemin", project.i("projecttime") * count,
					"ordernotes", "", "attach", t.s("spname") + " " + project.s("pdname") + " x" + count);
			contact(state, user, r.opt("uiaid"), o);
			address(state, uid, r.opt("uiaidAddress"), o);
			place(state, o, unit, count, WalletRoutes.take(state, uid, r.s("couponId"), null));
			Rec data = state.payInfo.pick("PARTNER", "RSA_PRIVATE", "APPID", "MCH_ID", "API_KEY");
			data.put("ytotalPrice", o.s("ytotalprice"));
			data.put("projectOrderData", Rec.of("poid", o.s("orderid"), "orderstatus", o.s("orderstatus"),
					"pdid", Rec.of("pid", project.s("pid"), "pdname", project.s("pdname"))));
			return data;
		});

		// UsePackgeActivity: inPageSize, readSize, uid -> content [{usmid, smid, setmealname, titleImage (full URL),
		// surplustimes (uses left), setmealtimes, enddate}], dataSize: the user's bought packages with uses left, in term
		server.route("/JsonAction/JsonSetMealJsonAction!getUserSetMealCanUseByUid.action", r -> {
			String today = ShopRoutes.today();
			List<Rec> out = new ArrayList<>();
			for (Rec b : State.where(state.boughtPackages, "uid", state.user(r.uid()).s("uid"))) {
				Rec p = State.find(state.packages, "smid", b.s("smid"));
				if (p != null && b.i("usesLeft") > 0 && b.s("enddate").compareTo(today) >= 0) {
					out.add(Rec.of("usmid", b.s("usmid"), "smid", b.s("smid"), "setmealname", p.s("setmealname"),
							"titleImage", p.s("setmealimgurl"), "surplustimes", String.valueOf(b.i("usesLeft")),
							"setmealtimes", String.valueOf(b.i("times")), "enddate", b.s("enddate")));
				}
			}
			return ReplacementServer.paged(r, out);
		});

		// UsePackgeActivity: uid, uiaid (contact id), uiaidAddress (address id), usmid, orderDate, latitude, longitude
		// -> content {orderid, ordername, orderstatus, surplustimes} (not read): books one use as a paid order
		server.route("/JsonAction/JsonSetMealJsonAction!useSetMeal.action", r -> {
			Rec user = state.user(r.uid());
			String uid = user.s("uid");
			Rec b = State.get(state.boughtPackages, "usmid", r.need("usmid"), "套餐不存在");
			if (!b.s("uid").equals(uid)) {
				throw new Refused("套餐不存在");
			}
			if (b.s("enddate").compareTo(ShopRoutes.today()) < 0) {
				throw new Refused("套餐已过期");
			}
			if (b.i("usesLeft") <= 0) {
				throw new Refused("套餐次数已用完");
			}
			Rec p = State.get(state.packages, "smid", b.s("smid"), "套餐不存在");
			Rec project = State.find(state.projects, "pid", p.s("pid"));
			Rec o = Rec.of("orderid", state.newId(), "uid", uid, "kind", "usepackage",
					"shopid", project == null ? "" : project.s("shopid"), "spid", "", "pid", p.s("pid"), "smid", p.s("smid"),
					"usmid", b.s("usmid"), "ordername", project == null ? p.s("setmealname") : project.s("pdname"),
					"ordernumber", "1", "orderdate", serviceTime(r.opt("orderDate")), "servicemin", p.i("setmealonetime"),
					"ordernotes", "", "attach", "使用套餐 " + p.s("setmealname"));
			contact(state, user, r.opt("uiaid"), o);
			address(state, uid, r.opt("uiaidAddress"), o);
			if (r.opt("latitude") != null) {
				o.put("latitude", r.s("latitude"));
				o.put("longitude", r.text("longitude"));
			}
			place(state, o, 0, 1, new ArrayList<>());
			paid(state, o, random);
			b.put("usesLeft", b.i("usesLeft") - 1);
			return ReplacementServer.content(o.pick("orderid", "ordername", "orderstatus")
					.with("surplustimes", String.valueOf(b.i("usesLeft"))));
		});

		// ProjectOrderActivity (ordertype from the tab), ProjectOrderOneActivity ("1"), ProjectOrderTwoActivity ("2"):
		// inPageSize, readSize, uid, ordertype ("0" in progress: 0-3, "1" done: 4-5, "2" cancelled: 6-7; any other
		// value: none) -> content [{orderid, ytotalprice, orderstatus, ordername, ordertime (the service time),
		// ordernumber, attach}], dataSize; newest first
		server.route("/UpAction/order_getOrders", r -> {
			advance(state);
			String uid = state.user(r.uid()).s("uid");
			String type = r.s("ordertype");
			String of = "0".equals(type) ? "0123" : "1".equals(type) ? "45" : "2".equals(type) ? "67" : "";
			List<Rec> mine = new ArrayList<>();
			for (Rec o : State.where(state.orders, "uid", uid)) {
				if (!of.isEmpty() && of.contains(o.s("orderstatus"))) {
					mine.add(o);
				}
			}
			mine.sort(Comparator.comparing((Rec o) -> o.s("adddate")).thenComparing(o -> Long.parseLong(o.s("orderid")))
					.reversed());
			List<Rec> out = new ArrayList<>();
			for (Rec o : mine) {
				out.add(o.pick("orderid", "ytotalprice", "orderstatus", "ordername", "ordernumber", "attach")
						.with("ordertime", o.s("orderdate")));
			}
			return ReplacementServer.paged(r, out);
		});

		// OrdersDetailActivity: orderid -> content {orderid, orderstatus, orderdate, shopname (the technician, else the
		// shop), ordername, ordernumber, ytotalprice, orderaddress ("," between parts), orderservertime (minutes),
		// surplustime (seconds left to pay, unpaid only), ordercodeshop (paid only), attitudescore and comment (rated)}
		server.route("/UpAction/order_getOrderDetail", r -> {
			advance(state);
			Rec o = mine(state, r, "orderid");
			Rec d = o.pick("orderid", "orderstatus", "orderdate", "ordername", "ordernumber", "ytotalprice", "orderaddress",
					"contactname", "contactphone", "ordernotes", "attach");
			Rec t = o.s("spid").isEmpty() ? null : State.find(state.technicians, "spid", o.s("spid"));
			Rec shop = State.find(state.shops, "shopid", o.s("shopid"));
			d.put("shopname", t != null ? t.s("spname") : shop != null ? shop.s("shopname") : "");
			d.put("orderservertime", String.valueOf(o.i("servicemin")));
			String status = o.s("orderstatus");
			if ("0".equals(status)) {
				long left = (time(o.s("adddate")) + PAY_MINUTES * 60_000L - new Date().getTime()) / 1000;
				d.put("surplustime", String.valueOf(Math.max(0, left)));
			}
			if ("12345".contains(status)) {
				d.put("ordercodeshop", o.s("ordercodeshop"));
			}
			if ("5".equals(status)) {
				d.put("attitudescore", o.s("attitudescore"));
				d.put("comment", o.s("comment"));
			}
			return ReplacementServer.content(d);
		});

		// OrdersActivity, OrdersDetailActivity: orderid -> content {orderid, orderstatus} (not read); unpaid orders only;
		// the coupons it held are given back
		server.route("/UpAction/order_cancelOrder", r -> {
			advance(state);
			Rec o = mine(state, r, "orderid");
			String status = o.s("orderstatus");
			if ("6".equals(status) || "7".equals(status)) {
				throw new Refused("订单已取消或已失效");
			}
			if (!"0".equals(status)) {
				throw new Refused("订单已支付，不能取消");
			}
			o.put("orderstatus", "6");
			for (Rec uc : State.where(state.userCoupons, "orderid", o.s("orderid"))) {
				uc.put("status", "0");
				uc.put("orderid", "");
			}
			return ReplacementServer.content(o.pick("orderid", "orderstatus"));
		});

		// BalanceActivity, BuyPackgeActivity, OrdersDetailActivity, the order list adapters: no params
		// -> content {PARTNER, RSA_PRIVATE, APPID, MCH_ID, API_KEY} (the data file's payInfo)
		server.route("/UpAction/order_getPayInfo", r -> ReplacementServer.content(state.payInfo));

		// BuyPackgeActivity, OrdersDetailActivity, ProjectOrder(One/Two)Activity: orderid -> the new balance as text
		// (callers check only that it is not "-1"); refused when the balance is too low or the order is not unpaid
		server.route("/UpAction/order_payOrderByMoney", r -> pay(state, r, "orderid", random));

		// TechnicianOrderActivity: orderId -> the new balance as text (stored as the app's money)
		server.route("/UpAction/useroper_balancePayment", r -> pay(state, r, "orderId", random));

		// EvaluationActivity: orderid, comment, attitudescore (the stars) -> content = the comment; a done order only.
		// The order detail reads attitudescore, the comment lists qualityscore: the stars go under each name.
		server.route("/UpAction/technician_saveComment", r -> {
			advance(state);
			Rec o = mine(state, r, "orderid");
			if ("5".equals(o.s("orderstatus"))) {
				throw new Refused("订单已评价");
			}
			if (!"4".equals(o.s("orderstatus"))) {
				throw new Refused("订单未完成，不能评价");
			}
			String score = String.valueOf(r.i("attitudescore", 0));
			String comment = r.text("comment");
			Rec user = state.user(o.s("uid"));
			o.put("orderstatus", "5");
			o.put("attitudescore", score);
			o.put("comment", comment);
			Rec c = Rec.of("commentid", state.newId(), "shopid", o.s("shopid"), "spid", o.s("spid"), "uid", o.s("uid"),
					"orderid", o.s("orderid"), "commentname", user.s("nickname"), "comment", comment,
					"attitudescore", score, "qualityscore", score, "speedscore", score, "commentdate", WalletRoutes.now());
			state.comments.add(c);
			return ReplacementServer.content(c);
		});
	}

	private static final String DAY = "yyyy-MM-dd";
	private static final String MIN = "yyyy-MM-dd HH:mm";
	private static final String SEC = "yyyy-MM-dd HH:mm:ss";

	/** Pays an unpaid order of the user from the balance; returns the new balance. */
	private static Object pay(State state, Req r, String idName, Random random) throws Refused {
		advance(state);
		Rec o = mine(state, r, idName);
		String status = o.s("orderstatus");
		if ("7".equals(status)) {
			throw new Refused("订单已超时失效");
		}
		if ("6".equals(status)) {
			throw new Refused("订单已取消");
		}
		if (!"0".equals(status)) {
			throw new Refused("订单已支付");
		}
		Rec user = state.user(o.s("uid"));
		double money = user.d("money");
		double total = o.d("ytotalprice");
		if (money + 1e-9 < total) {
			throw new Refused("余额不足");
		}
		user.put("money", String.valueOf(round(money - total)));
		paid(state, o, random);
		return user.s("money");
	}

	/** Marks the order paid: its consumption code; a package is bought with its uses (and the order is done). */
	private static void paid(State state, Rec o, Random random) {
		o.put("paytime", WalletRoutes.now());
		o.put("ordercodeshop", String.format("%08d", random.nextInt(100000000)));
		o.put("orderstatus", "1");
		if ("package".equals(o.s("kind"))) {
			Rec p = State.find(state.packages, "smid", o.s("smid"));
			int n = Integer.parseInt(o.s("ordernumber"));
			Calendar end = Calendar.getInstance();
			end.add(Calendar.DAY_OF_MONTH, p.i("setmealterm"));
			state.boughtPackages.add(Rec.of("usmid", state.newId(), "uid", o.s("uid"), "smid", p.s("smid"),
					"orderid", o.s("orderid"), "setmealname", p.s("setmealname"), "times", p.i("setmealtimes") * n,
					"usesLeft", p.i("setmealtimes") * n, "buydate", WalletRoutes.now(),
					"enddate", new SimpleDateFormat(DAY).format(end.getTime())));
			o.put("orderstatus", "4");
		}
	}

	/** Fills in the price (coupons off, never below 0), marks the coupons used and adds the unpaid order. */
	private static void place(State state, Rec o, double unit, int count, List<Rec> coupons) {
		double off = 0;
		List<String> ids = new ArrayList<>();
		for (Rec uc : coupons) {
			off += WalletRoutes.money(state, uc);
			ids.add(uc.s("usercouponid"));
			uc.put("status", "1");
			uc.put("orderid", o.s("orderid"));
		}
		o.put("unitprice", unit);
		o.put("couponmoney", off);
		o.put("usercouponids", ids);
		o.put("ytotalprice", String.valueOf(round(Math.max(0, unit * count - off))));
		o.put("orderstatus", "0");
		o.put("adddate", WalletRoutes.now());
		state.orders.add(o);
	}

	/**
	 * Moves orders on with the clock: unpaid for PAY_MINUTES -> "7" expired; paid ("1"/"2") once the service time
	 * has come -> "3" in service; "1"-"3" once the service time plus its minutes has passed -> "4" done.
	 */
	static void advance(State state) {
		long now = new Date().getTime();
		for (Rec o : state.orders) {
			String status = o.s("orderstatus");
			if ("0".equals(status) && time(o.s("adddate")) + PAY_MINUTES * 60_000L <= now) {
				o.put("orderstatus", "7");
			} else if ("123".contains(status) && !status.isEmpty()) {
				long start = time(o.s("orderdate"));
				if (start + o.i("servicemin") * 60_000L <= now) {
					o.put("orderstatus", "4");
				} else if (start <= now) {
					o.put("orderstatus", "3");
				}
			}
		}
	}

	/** The order named by the parameter; refused when unknown or another user's. */
	private static Rec mine(State state, Req r, String idName) throws Refused {
		return State.mine(state.orders, "orderid", r, idName, "订单不存在");
	}

	/** The contact onto the order: the user's contact with that id, or the user himself when none is sent. */
	private static void contact(State state, Rec user, String id, Rec o) throws Refused {
		if (id == null) {
			o.put("usercontactid", "");
			o.put("contactname", user.s("nickname"));
			o.put("contactphone", user.s("tel"));
			return;
		}
		for (Rec c : ContactRoutes.of(state, user.s("uid"), "contact")) {
			if (c.s("usercontactid").equals(id)) {
				o.put("usercontactid", id);
				o.put("contactname", c.s("contactname"));
				o.put("contactphone", c.s("phone"));
				return;
			}
		}
		throw new Refused("联系人不存在");
	}

	/** The user's address with that id onto the order (orderaddress = addressScq,address). */
	private static void address(State state, String uid, String id, Rec o) throws Refused {
		if (id == null) {
			throw new Refused("请选择服务地址");
		}
		for (Rec a : ContactRoutes.of(state, uid, "address")) {
			if (a.s("usercontactid").equals(id)) {
				o.put("uiaidAddress", id);
				o.put("orderaddress", a.s("addressScq").isEmpty() ? a.s("address") : a.s("addressScq") + "," + a.s("address"));
				o.put("latitude", a.s("latitude"));
				o.put("longitude", a.s("longitude"));
				return;
			}
		}
		throw new Refused("地址不存在");
	}

	/** The price of the project's level plid (its base price mimoney when no level is named). */
	private static double price(Rec project, String plid) throws Refused {
		if (plid == null) {
			return project.d("mimoney");
		}
		Object levels = project.get("projectlevel");
		if (levels instanceof List) {
			for (Object l : (List<?>) levels) {
				Map<?, ?> m = (Map<?, ?>) l;
				if (plid.equals(String.valueOf(m.get("plid")))) {
					return Double.parseDouble(String.valueOf(m.get("pimoney")));
				}
			}
		}
		throw new Refused("项目规格不存在");
	}

	private static int count(Req r, String name) throws Refused {
		int n = r.i(name, 1);
		if (n < 1) {
			throw new Refused("数量不正确");
		}
		return n;
	}

	/** The booked time "yyyy-MM-dd HH:mm": needed, well formed and not past. */
	private static String serviceTime(String s) throws Refused {
		if (s == null) {
			throw new Refused("请选择预约时间");
		}
		Date d;
		try {
			d = new SimpleDateFormat(MIN).parse(s);
		} catch (ParseException e) {
			throw new Refused("预约时间格式不正确");
		}
		if (d.before(new Date())) {
			throw new Refused("预约时间已过，请重新选择");
		}
		return new SimpleDateFormat(MIN).format(d);
	}

	/** Milliseconds of "yyyy-MM-dd HH:mm[:ss]" (0 when unreadable). */
	private static long time(String s) {
		try {
			return new SimpleDateFormat(s.length() > 16 ? SEC : MIN).parse(s).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * Dates of the data file's opening records may be relative to the start day: "+N HH:mm" / "-N HH:mm" is N days
	 * after / before today at that time. An opening order without adddate was made at the start.
	 */
	private static void seedDates(State state) {
		for (Rec o : state.orders) {
			o.put("orderdate", at(o.s("orderdate"), MIN));
			o.put("adddate", o.s("adddate").isEmpty() ? WalletRoutes.now() : at(o.s("adddate"), SEC));
			if (!o.s("paytime").isEmpty()) {
				o.put("paytime", at(o.s("paytime"), SEC));
			}
		}
		for (Rec c : state.comments) {
			c.put("commentdate", at(c.s("commentdate"), SEC));
		}
		for (Rec uc : state.userCoupons) {
			uc.put("adddate", at(uc.s("adddate"), SEC));
		}
		for (Rec b : state.boughtPackages) {
			b.put("buydate", at(b.s("buydate"), SEC));
			if (b.s("enddate").isEmpty()) {
				Rec p = State.find(state.packages, "smid", b.s("smid"));
				Calendar end = Calendar.getInstance();
				end.setTimeInMillis(time(b.s("buydate")));
				end.add(Calendar.DAY_OF_MONTH, p == null ? 0 : p.i("setmealterm"));
				b.put("enddate", new SimpleDateFormat(DAY).format(end.getTime()));
			}
		}
	}

	private static String at(String v, String format) {
		if (!v.startsWith("+") && !v.startsWith("-")) {
			return v;
		}
		String[] parts = v.substring(1).trim().split(" ");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, (v.startsWith("-") ? -1 : 1) * Integer.parseInt(parts[0]));
		String day = new SimpleDateFormat(DAY).format(c.getTime());
		String hm = parts.length > 1 ? parts[1] : "00:00";
		return SEC.equals(format) ? day + " " + hm + ":00" : day + " " + hm;
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
