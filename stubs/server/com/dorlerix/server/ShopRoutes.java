// Part of the replacement backend (stand-in for the app's server).
package com.dorlerix.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Cities, shops, projects, packages (set meals), technicians and their comments. */
public class ShopRoutes {

	/** Host put before image paths where a caller shows the raw field (it needs a full URL). */
	static final String HOST = "http://www.app-server.example";

	public static void register(ReplacementServer server, State state) {

		// MerchantActivity: no params -> content [{cid, cname}]
		server.route("/UpAction/userlogin_getCityInfos", r -> ReplacementServer.content(state.cities));

		// MerchantActivity: inPageSize, readSize, cid, latitude, longitude -> content [MerchantEntity], dataSize;
		// the city's shops (all shops without a cid), nearest first, distance in km
		server.route("/UpAction/shop_getShopInfoListToLonLat", r -> {
			double lat = r.d("latitude", 0);
			double lon = r.d("longitude", 0);
			List<Rec> out = new ArrayList<>();
			for (Rec s : inCity(state.shops, r.opt("cid"))) {
				Rec m = s.pick("shopid", "shopname", "shopdesc", "tel", "starlevel", "shopheadimgurl", "address",
						"activitystr", "shopimgurl", "shoptopurl", "acreage");
				double km = State.km(lat, lon, s.d("latitude"), s.d("longitude"));
				m.put("distance", String.valueOf(Math.round(km * 100) / 100.0));
				m.put("countOrderNumber", String.valueOf(s.i("countOrderNumber")
						+ sold(state, "shopid", s.s("shopid"))));
				m.put("countjs", String.valueOf(State.where(state.technicians, "shopid", s.s("shopid")).size()));
				m.put("km", km);
				out.add(m);
			}
			return ReplacementServer.paged(r, nearestFirst(out));
		});

		// MerchantDetailActivity: shopid -> couponSize, projectSize, commentSize, listShopFavourable, listCoupon,
		// listProject, listComment
		server.route("/UpAction/shop_getCCPByShopId", r -> {
			Rec shop = State.get(state.shops, "shopid", r.need("shopid"), "门店不存在");
			String shopid = shop.s("shopid");
			List<Rec> coupons = new ArrayList<>();
			String today = today();
			for (Rec c : State.where(state.coupons, "shopid", shopid)) {
				if (c.i("count") > 0 && c.s("useendtime").compareTo(today) >= 0) {
					coupons.add(c.pick("couponid", "name", "count", "money", "usemode", "useendtime"));
				}
			}
			List<Rec> projects = new ArrayList<>();
			for (Rec p : State.where(state.projects, "shopid", shopid)) {
				projects.add(p.pick("shopid", "pdimgurl", "pdname", "quantitative", "projecttime", "mimoney",
						"scrollimageurl", "pid", "pddesc"));
			}
			List<Rec> comments = new ArrayList<>();
			for (Rec c : newestFirst(State.where(state.comments, "shopid", shopid))) {
				Rec u = State.find(state.users, "uid", c.s("uid"));
				Rec user = Rec.of("nickname", u == null ? c.s("commentname") : u.s("nickname"),
						"headimgurl", u == null || u.s("headimgurl").isEmpty() ? "/Massage/img/head.png" : u.s("headimgurl"));
				comments.add(Rec.of("user", user, "commentdateStr", c.s("commentdate"), "comment", c.s("comment"),
						"attitudescore", c.s("attitudescore")));
			}
			Object favourable = shop.get("favourable");
			return Rec.of("couponSize", String.valueOf(coupons.size()), "projectSize", String.valueOf(projects.size()),
					"commentSize", String.valueOf(comments.size()),
					"listShopFavourable", favourable == null ? new ArrayList<>() : favourable,
					"listCoupon", coupons, "listProject", projects, "listComment", comments);
		});

		// TdProjectActivity: inPageSize, readSize -> content [ProjectEntity, pdimgurl a full URL], dataSize
		server.route("/UpAction/project_getProjects", r -> {
			List<Rec> out = new ArrayList<>();
			for (Rec p : state.projects) {
				Rec e = p.pick("pid", "pdname", "pdsuitable", "mimoney", "quantitative", "projecttime", "shopid",
						"pddesc", "scrollimageurl");
				e.put("pdimgurl", HOST + p.s("pdimgurl"));
				out.add(e);
			}
			return ReplacementServer.paged(r, out);
		});

		// DetailActivity: pid -> content {pddesc, pdimgurl, pdname, quantitative, pdpageurl, projecttime,
		// projectlevel [{plid, pdlevel, pimoney}], scrollimageurl}
		server.route("/UpAction/project_getProjectDetails", r -> {
			Rec p = State.get(state.projects, "pid", r.need("pid"), "项目不存在");
			Rec e = p.pick("pid", "shopid", "pddesc", "pdimgurl", "pdname", "quantitative", "projecttime",
					"projectlevel", "scrollimageurl", "mimoney");
			e.put("pdpageurl", "/Massage/WeiXinAction/weixinmerchant_projectinfotwos?pid=" + p.s("pid"));
			return ReplacementServer.content(e);
		});

		// TechnicianActivity: inPage, readSize, cid, latitude, longitude -> content [TechnicianEntity], dataSize;
		// nearest first (spid, shopid and level ride along for the screens that open a technician)
		server.route("/UpAction/technician_queryAllTechnician", r -> {
			double lat = r.d("latitude", 0);
			double lon = r.d("longitude", 0);
			List<Rec> out = new ArrayList<>();
			for (Rec t : inCity(state.technicians, r.opt("cid"))) {
				Rec e = t.pick("spid", "shopid", "spname", "sex", "level", "goodat", "headimgurl");
				double km = State.km(lat, lon, t.d("latitude"), t.d("longitude"));
				e.put("pid", t.s("spid"));
				e.put("distance", String.valueOf(Math.round(km * 100) / 100.0));
				e.put("orderCount", String.valueOf(t.i("orderCount")
						+ sold(state, "spid", t.s("spid"))));
				e.put("km", km);
				out.add(e);
			}
			return ReplacementServer.paged(r, nearestFirst(out));
		});

		// TechnicianProjectActivity: inPageSize, readSize, pid (the technician's id) -> content
		// [{pdid, pdname, titleImage, pimoney, projectItem [{piid, pimoney}]}], dataSize; the price of the
		// technician's level first
		server.route("/JsonAction/JsonProjectJsonAction!getPersonnelServer.action", r -> {
			Rec t = State.get(state.technicians, "spid", r.need("pid"), "技师不存在");
			List<Rec> out = new ArrayList<>();
			Object pids = t.get("pids");
			if (pids instanceof List) {
				for (Object pid : (List<?>) pids) {
					Rec p = State.find(state.projects, "pid", pid);
					if (p == null) {
						continue;
					}
					List<Rec> items = new ArrayList<>();
					Object levels = p.get("projectlevel");
					if (levels instanceof List) {
						for (Object o : (List<?>) levels) {
							Map<?, ?> l = (Map<?, ?>) o;
							Rec item = Rec.of("piid", String.valueOf(l.get("plid")), "pdlevel", String.valueOf(l.get("pdlevel")),
									"pimoney", Double.parseDouble(String.valueOf(l.get("pimoney"))));
							if (t.s("level").equals(item.s("pdlevel"))) {
								items.add(0, item);
							} else {
								items.add(item);
							}
						}
					}
					if (items.isEmpty()) {
						items.add(Rec.of("piid", p.s("pid"), "pimoney", p.d("mimoney")));
					}
					out.add(Rec.of("pdid", p.s("pid"), "pdname", p.s("pdname"), "titleImage", HOST + p.s("pdimgurl"),
							"pimoney", items.get(0).d("pimoney"), "projectItem", items));
				}
			}
			return ReplacementServer.paged(r, out);
		});

		// CommentListActivity: inPageSize, readSize, spid -> content [{attitudescore, comment, commentdate,
		// commentname, qualityscore, speedscore}], dataSize; without a spid, the comments of every technician
		server.route("/JsonAction/JsonOrderDataAction!getPersonnelComment.action", r -> {
			String spid = r.opt("spid");
			List<Rec> out = new ArrayList<>();
			for (Rec c : newestFirst(state.comments)) {
				boolean match = spid == null ? !c.s("spid").isEmpty()
						: c.s("spid").equals(spid);
				if (match) {
					out.add(c.pick("attitudescore", "comment", "commentdate", "commentname", "qualityscore", "speedscore"));
				}
			}
			return ReplacementServer.paged(r, out);
		});

		// PackageActivity (home tab 套餐): inPageSize, readSize, cid (optional) -> content [PackageEntity], dataSize
		server.route("/JsonAction/JsonSetMealJsonAction!getSetMealList.action", r -> {
			List<Rec> out = new ArrayList<>();
			for (Rec p : inCity(state.packages, r.opt("cid"))) {
				out.add(p.pick("smid", "setmealname", "setmealprice", "setmealtimes", "setmealonetime", "setmealterm",
						"setmealdesc", "setmealstatus", "setmealimgurl", "pid").with("titleImage", p.s("setmealimgurl")));
			}
			return ReplacementServer.paged(r, out);
		});
	}

	/** Orders of the shop or technician that were paid (orderstatus "1" to "5": not "0" unpaid, "6" cancelled, "7" expired). */
	static int sold(State state, String field, String id) {
		int n = 0;
		for (Rec o : State.where(state.orders, field, id)) {
			if ("12345".contains(o.s("orderstatus")) && !o.s("orderstatus").isEmpty()) {
				n++;
			}
		}
		return n;
	}

	/** Records of the city, or all when no city is sent. */
	static List<Rec> inCity(List<Rec> all, String cid) {
		if (cid == null) {
			return new ArrayList<>(all);
		}
		return State.where(all, "cid", cid);
	}

	static List<Rec> newestFirst(List<Rec> comments) {
		List<Rec> out = new ArrayList<>(comments);
		out.sort(Comparator.comparing((Rec c) -> c.s("commentdate")).reversed());
		return out;
	}

	static String today() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}

	/** Sorts the rows by their "km" (distance from the caller) and drops that field. */
	private static List<Rec> nearestFirst(List<Rec> rows) {
		rows.sort(Comparator.comparingDouble(e -> e.d("km")));
		for (Rec e : rows) {
			e.remove("km");
		}
		return rows;
	}
}
