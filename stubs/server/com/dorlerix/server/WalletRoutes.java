// Part of the replacement backend (stand-in for the app's server).
package com.dorlerix.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Balance, top-up offers and recharge orders, coupons (held, to claim, exchange codes) and the scratch card.
 * A held coupon is a record of state.userCoupons {usercouponid, uid, couponid, status "0" unused / "1" used,
 * orderid, from "claim"|"exchange"|"scratch", adddate}; its name, money, usemode, useendtime and shopid come from
 * the coupon (state.coupons) it was made from.
 */
public class WalletRoutes {

	public static void register(ReplacementServer server, State state) {
		Random random = new Random();

		// MeActivity, BalanceActivity: uid -> content {money, count (coupons the user can still use)}
		server.route("/UpAction/useroper_queryBalance", r -> {
			Rec user = state.user(r.uid());
			return ReplacementServer.content(Rec.of("money", user.s("money"),
					"count", String.valueOf(unused(state, user.s("uid"), null).size())));
		});

		// BalanceActivity: cid (may be missing) -> content [{reid, name, price, given}]: the city's top-up offers
		server.route("/UpAction/useroper_queryRechargeDiscount", r -> {
			List<Rec> out = new ArrayList<>();
			for (Rec o : ShopRoutes.inCity(state.recharges, r.opt("cid"))) {
				out.add(o.pick("reid", "name", "price", "given"));
			}
			return ReplacementServer.content(out);
		});

		// BalanceAdapter: reid, uid -> content {mlid, paymoney, attach}: an unpaid recharge order; only WeChat or
		// Alipay pay it (their stand-ins answer unpaid), so nothing here credits the balance
		server.route("/UpAction/useroper_rechargeDiscount", r -> {
			Rec user = state.user(r.uid());
			Rec offer = State.get(state.recharges, "reid", r.need("reid"), "充值活动不存在");
			Rec order = Rec.of("mlid", state.newId(), "uid", user.s("uid"), "reid", offer.s("reid"),
					"paymoney", offer.s("price"), "given", offer.s("given"), "status", "0",
					"attach", "充" + offer.s("price") + "送" + offer.s("given"), "adddate", now());
			state.rechargeOrders.add(order);
			return ReplacementServer.content(order.pick("mlid", "paymoney", "attach"));
		});

		// NotUsedActivity, BuyPackgeActivity, TechnicianOrderActivity: inPage, readSize, uid, flag (shop id, "" or
		// none for all) -> content [{usercouponid, couponid, name, money, usemode, useendtime}], dataSize: the user's
		// unused coupons that have not expired (usable at the shop when sent)
		server.route("/UpAction/useroper_queryCouponsNotUsed", r -> {
			Rec user = state.user(r.uid());
			List<Rec> out = new ArrayList<>();
			for (Rec uc : unused(state, user.s("uid"), r.opt("flag"))) {
				out.add(row(state, uc));
			}
			return ReplacementServer.paged(r, out);
		});

		// FailureActivity: inPage, readSize, uid, flag (shop id, "" for all) -> content [{couponid, name, money, usemode,
		// useendtime, count}], dataSize: coupons left to claim, not expired, not yet held by the user; with a shop,
		// that shop's coupons and those valid at any shop
		server.route("/UpAction/useroper_queryCouponsNotReceiving", r -> {
			String uid = r.uid();
			String shop = r.opt("flag");
			String today = ShopRoutes.today();
			List<Rec> out = new ArrayList<>();
			for (Rec c : state.coupons) {
				if (c.i("count") > 0 && c.s("useendtime").compareTo(today) >= 0 && usableAt(c, shop)
						&& (uid == null || held(state, uid, c.s("couponid")) == null)) {
					out.add(c.pick("couponid", "name", "money", "usemode", "useendtime", "count"));
				}
			}
			return ReplacementServer.paged(r, out);
		});

		// FailureActivity, MdCouponAdapter: uid, couponid -> the coupon now held (not read); one of each coupon per user
		server.route("/UpAction/useroper_userReceiveCoupons", r -> {
			Rec user = state.user(r.uid());
			Rec c = State.get(state.coupons, "couponid", r.need("couponid"), "优惠券不存在");
			if (c.s("useendtime").compareTo(ShopRoutes.today()) < 0) {
				throw new Refused("优惠券已过期");
			}
			if (c.i("count") <= 0) {
				throw new Refused("优惠券已领完");
			}
			if (held(state, user.s("uid"), c.s("couponid")) != null) {
				throw new Refused("您已领取过该优惠券");
			}
			c.put("count", String.valueOf(c.i("count") - 1));
			return row(state, give(state, user.s("uid"), c, "claim"));
		});

		// NotUsedActivity, FailureActivity: uid, dcodeid -> the coupon now held (not read); a code works once
		server.route("/UpAction/useroper_exchangeCoupons", r -> {
			Rec user = state.user(r.uid());
			Rec code = State.get(state.exchangeCodes, "dcodeid", r.need("dcodeid").trim(), "兑换码不存在");
			if (Boolean.TRUE.equals(code.get("used"))) {
				throw new Refused("兑换码已被使用");
			}
			Rec c = State.get(state.coupons, "couponid", code.s("couponid"), "兑换码不存在");
			if (c.s("useendtime").compareTo(ShopRoutes.today()) < 0) {
				throw new Refused("兑换码已过期");
			}
			code.put("used", true);
			code.put("uid", user.s("uid"));
			return row(state, give(state, user.s("uid"), c, "exchange"));
		});

		// GuaGuaKaActivity: nothing but username (when signed in) -> {scresultid, cardname}: a prize drawn by weight
		server.route("/JsonAction/JsonUserJsonAction!getScratchCardByScratch.action", r -> {
			int total = 0;
			for (Rec p : state.prizes) {
				total += p.i("weight");
			}
			if (total <= 0) {
				throw new Refused("暂无刮奖活动");
			}
			int n = random.nextInt(total);
			Rec prize = null;
			for (Rec p : state.prizes) {
				n -= p.i("weight");
				if (n < 0) {
					prize = p;
					break;
				}
			}
			String uid = r.uid();
			Rec draw = Rec.of("scresultid", state.newId(), "uid", uid == null ? "" : uid, "prizeid", prize.s("prizeid"),
					"cardname", prize.s("cardname"), "couponid", prize.s("couponid"), "claimed", false, "adddate", now());
			state.scratches.add(draw);
			return draw.pick("scresultid", "cardname");
		});

		// GuaGuaKaActivity: tel, scresultid -> a text the app shows; the prize's coupon goes to the user of that
		// phone number (else the signed-in user); a draw is claimed once
		server.route("/JsonAction/JsonUserJsonAction!getScratchCardReward.action", r -> {
			Rec draw = State.get(state.scratches, "scresultid", r.need("scresultid"), "刮奖结果不存在");
			if (Boolean.TRUE.equals(draw.get("claimed"))) {
				throw new Refused("该奖品已领取");
			}
			Rec user = State.find(state.users, "tel", r.s("tel") == null ? "" : r.s("tel").trim());
			if (user == null) {
				String uid = r.uid();
				if (uid == null || uid.isEmpty()) {
					throw new Refused("该手机号未注册");
				}
				user = state.user(uid);
			}
			draw.put("claimed", true);
			draw.put("uid", user.s("uid"));
			Rec c = State.find(state.coupons, "couponid", draw.s("couponid"));
			if (draw.s("couponid").isEmpty() || c == null) {
				return "很遗憾，未中奖";
			}
			give(state, user.s("uid"), c, "scratch");
			return "领取成功：" + draw.s("cardname") + "已放入您的优惠券";
		});
	}

	/** The user's unused coupons that have not expired, in the order they came; only those usable at the shop when given. */
	static List<Rec> unused(State state, String uid, String shopid) {
		String today = ShopRoutes.today();
		List<Rec> out = new ArrayList<>();
		for (Rec uc : State.where(state.userCoupons, "uid", uid)) {
			Rec c = State.find(state.coupons, "couponid", uc.s("couponid"));
			if (c != null && "0".equals(uc.s("status")) && c.s("useendtime").compareTo(today) >= 0 && usableAt(c, shopid)) {
				out.add(uc);
			}
		}
		return out;
	}

	/**
	 * The held coupons named in ids (";" or "," between them; each a usercouponid, or a couponid of one the user
	 * holds unused), checked for use at the shop (any shop when null): the user's, unused, not expired, valid there,
	 * at most two and then both stackable ("Composition"). Refused otherwise.
	 */
	static List<Rec> take(State state, String uid, String ids, String shopid) throws Refused {
		List<Rec> out = new ArrayList<>();
		if (ids == null) {
			return out;
		}
		for (String id : ids.split("[;,]")) {
			id = id.trim();
			if (id.isEmpty() || "null".equals(id)) {
				continue;
			}
			Rec uc = null;
			for (Rec o : State.where(state.userCoupons, "uid", uid)) {
				if (o.s("usercouponid").equals(id)) {
					uc = o;
					break;
				}
			}
			if (uc == null) {
				for (Rec o : State.where(state.userCoupons, "uid", uid)) {
					if (o.s("couponid").equals(id) && "0".equals(o.s("status")) && !out.contains(o)) {
						uc = o;
						break;
					}
				}
			}
			if (uc == null) {
				throw new Refused("优惠券不存在");
			}
			if (!"0".equals(uc.s("status")) || out.contains(uc)) {
				throw new Refused("优惠券已使用");
			}
			Rec c = State.get(state.coupons, "couponid", uc.s("couponid"), "优惠券不存在");
			if (c.s("useendtime").compareTo(ShopRoutes.today()) < 0) {
				throw new Refused("优惠券已过期");
			}
			if (!usableAt(c, shopid)) {
				throw new Refused("该优惠券不能在此门店使用");
			}
			out.add(uc);
		}
		if (out.size() > 2) {
			throw new Refused("最多只能使用两张优惠券");
		}
		if (out.size() == 2) {
			for (Rec uc : out) {
				if (!"Composition".equals(State.find(state.coupons, "couponid", uc.s("couponid")).s("usemode"))) {
					throw new Refused("请选择可叠加的优惠券一起使用");
				}
			}
		}
		return out;
	}

	/** The money of a held coupon. */
	static double money(State state, Rec uc) {
		Rec c = State.find(state.coupons, "couponid", uc.s("couponid"));
		return c == null ? 0 : c.d("money");
	}

	/** A held coupon as the coupon lists read it. */
	private static Rec row(State state, Rec uc) {
		Rec c = State.find(state.coupons, "couponid", uc.s("couponid"));
		return Rec.of("usercouponid", uc.s("usercouponid"), "couponid", uc.s("couponid"),
				"name", c.s("name"), "money", c.s("money"), "usemode", c.s("usemode"), "useendtime", c.s("useendtime"),
				"shopid", c.s("shopid"));
	}

	private static Rec give(State state, String uid, Rec c, String from) {
		Rec uc = Rec.of("usercouponid", state.newId(), "uid", uid, "couponid", c.s("couponid"), "status", "0",
				"orderid", "", "from", from, "adddate", now());
		state.userCoupons.add(uc);
		return uc;
	}

	/** The coupon the user holds of this kind (used or not), or null. */
	private static Rec held(State state, String uid, String couponid) {
		for (Rec uc : State.where(state.userCoupons, "uid", uid)) {
			if (uc.s("couponid").equals(couponid)) {
				return uc;
			}
		}
		return null;
	}

	/** A coupon of no shop is valid at every shop; with no shop asked, every coupon counts. */
	private static boolean usableAt(Rec c, String shopid) {
		return shopid == null || c.s("shopid").isEmpty() || c.s("shopid").equals(shopid);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
