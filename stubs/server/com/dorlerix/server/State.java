// Part of the replacement backend (stand-in for the app's server).
package com.dorlerix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's whole state, in memory. Lists loaded from data.json hold the opening records; the others start
 * empty and fill at run time. Every record is a Rec (field name -> value); ids are compared as text.
 */
public class State {
	private static final Type RECS = TypeToken.getParameterized(List.class, Rec.class).getType();

	// from data.json
	public final List<Rec> cities;
	public final List<Rec> shops;
	public final List<Rec> projects;
	public final List<Rec> packages;
	public final List<Rec> technicians;
	public final List<Rec> coupons;
	public final List<Rec> recharges;
	public final List<Rec> prizes;
	public final List<Rec> exchangeCodes;
	/** users: the opening user first; new ones are added at first login */
	public final List<Rec> users;
	/** shop/technician comments: opening ones from data.json, new ones from technician_saveComment */
	public final List<Rec> comments;
	/** orders (OrderRoutes): the opening user's from data.json, new ones from the order endpoints */
	public final List<Rec> orders;
	/** coupons held by users (WalletRoutes): opening ones from data.json, new ones claimed or exchanged */
	public final List<Rec> userCoupons;
	/** packages (set meals) bought, with their uses left: opening ones from data.json, new ones when paid */
	public final List<Rec> boughtPackages;
	/** texts of the pages weixinmerchant_getPage?page=NAME serves: NAME -> {title, body} */
	public final Rec pages;
	public final Rec payInfo;
	public final Rec version;

	// made at run time
	public final List<Rec> contacts = new ArrayList<>();
	/** recharge orders (useroper_rechargeDiscount); only WeChat/Alipay pay them */
	public final List<Rec> rechargeOrders = new ArrayList<>();
	/** scratch-card draws (getScratchCardByScratch), claimed by getScratchCardReward */
	public final List<Rec> scratches = new ArrayList<>();
	public final List<Rec> advices = new ArrayList<>();
	public final List<Rec> messages = new ArrayList<>();
	/** tel -> last verification code issued */
	public final Map<String, String> codes = new HashMap<>();
	/** path under /img/ (e.g. "/img/head_1.png") -> bytes uploaded at run time */
	public final Map<String, byte[]> files = new HashMap<>();

	private long nextId = 1000;

	State() {
		JsonObject o;
		try (Reader in = new InputStreamReader(State.class.getResourceAsStream("/data.json"), StandardCharsets.UTF_8)) {
			o = ReplacementServer.GSON.fromJson(in, JsonObject.class);
		} catch (Exception e) {
			throw new IllegalStateException("data.json", e);
		}
		cities = list(o, "cities");
		shops = list(o, "shops");
		projects = list(o, "projects");
		packages = list(o, "packages");
		technicians = list(o, "technicians");
		coupons = list(o, "coupons");
		recharges = list(o, "recharges");
		prizes = list(o, "prizes");
		exchangeCodes = list(o, "exchangeCodes");
		users = list(o, "users");
		comments = list(o, "comments");
		orders = list(o, "orders");
		userCoupons = list(o, "userCoupons");
		boughtPackages = list(o, "boughtPackages");
		pages = ReplacementServer.GSON.fromJson(o.get("pages"), Rec.class);
		payInfo = ReplacementServer.GSON.fromJson(o.get("payInfo"), Rec.class);
		version = ReplacementServer.GSON.fromJson(o.get("version"), Rec.class);
	}

	private static List<Rec> list(JsonObject o, String name) {
		JsonElement e = o.get(name);
		List<Rec> l = e == null ? null : ReplacementServer.GSON.fromJson(e, RECS);
		return l == null ? new ArrayList<>() : l;
	}

	/** A fresh id as text, unique within this state. */
	public synchronized String newId() {
		return String.valueOf(++nextId);
	}

	/** The first record whose field equals the value (compared as text), or null. */
	public static Rec find(List<Rec> list, String field, Object value) {
		String v = String.valueOf(value);
		for (Rec r : list) {
			if (r.s(field).equals(v)) {
				return r;
			}
		}
		return null;
	}

	/** The first record whose field equals the value, refused with the message when there is none. */
	public static Rec get(List<Rec> list, String field, Object value, String refusal) throws Refused {
		Rec r = value == null ? null : find(list, field, value);
		if (r == null) {
			throw new Refused(refusal);
		}
		return r;
	}

	/**
	 * The record whose field is the parameter's value; refused with the message when unknown or (when a uid is sent)
	 * another user's.
	 */
	public static Rec mine(List<Rec> list, String field, Req r, String param, String refusal) throws Refused {
		Rec rec = get(list, field, r.need(param), refusal);
		String uid = r.uid();
		if (uid != null && !uid.isEmpty() && !rec.s("uid").equals(uid)) {
			throw new Refused(refusal);
		}
		return rec;
	}

	/** All records whose field equals the value (compared as text), in list order. */
	public static List<Rec> where(List<Rec> list, String field, Object value) {
		String v = String.valueOf(value);
		List<Rec> out = new ArrayList<>();
		for (Rec r : list) {
			if (r.s(field).equals(v)) {
				out.add(r);
			}
		}
		return out;
	}

	/** The user with this uid, refused when unknown. */
	public Rec user(String uid) throws Refused {
		return get(users, "uid", uid, "用户不存在");
	}

	/** Distance in km between two points (haversine). */
	public static double km(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}
}
