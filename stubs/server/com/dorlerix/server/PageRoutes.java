// Part of the replacement backend (stand-in for the app's server).
package com.dorlerix.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The HTML pages the app's WebViews load, built from the data, and the update's download. */
public class PageRoutes {

	public static void register(ReplacementServer server, State state) {

		// DetailActivity: pid -> the project's page
		server.page("/WeiXinAction/weixinmerchant_projectinfotwos", r -> {
			Rec p = State.get(state.projects, "pid", r.need("pid"), "项目不存在");
			StringBuilder b = new StringBuilder();
			b.append(img(p.s("pdimgurl"))).append(para("项目介绍", p.s("pddesc"))).append(para("适宜人群", p.s("pdsuitable")))
					.append(para("服务时长", p.s("projecttime") + "分钟")).append("<h3>价格</h3><ul>");
			Object levels = p.get("projectlevel");
			if (levels instanceof List) {
				for (Object o : (List<?>) levels) {
					Map<?, ?> l = (Map<?, ?>) o;
					b.append("<li>").append(esc(String.valueOf(l.get("pdlevel")))).append("：￥")
							.append(esc(String.valueOf(l.get("pimoney")))).append("</li>");
				}
			}
			b.append("</ul>");
			return ReplacementServer.Raw.html(page(p.s("pdname"), b.toString()));
		});

		// BusinessDisplayActivity: mid (shop id) -> the shop's page
		server.page("/WeiXinAction/weixinmerchant_merchantinfotwos", r -> {
			Rec s = State.get(state.shops, "shopid", r.need("mid"), "门店不存在");
			StringBuilder b = new StringBuilder();
			for (String path : s.s("shopimgurl").split(";")) {
				if (!path.isEmpty()) {
					b.append(img(path));
				}
			}
			b.append(para("门店介绍", s.s("shopdesc"))).append(para("地址", s.s("address").replace(",", "")))
					.append(para("电话", s.s("tel"))).append(para("面积", s.s("acreage") + "平方米")).append("<h3>服务项目</h3><ul>");
			for (Rec p : State.where(state.projects, "shopid", s.s("shopid"))) {
				b.append("<li>").append(esc(p.s("pdname"))).append(" ￥").append(esc(p.s("mimoney"))).append("</li>");
			}
			b.append("</ul><h3>技师</h3><ul>");
			for (Rec t : State.where(state.technicians, "shopid", s.s("shopid"))) {
				b.append("<li>").append(esc(t.s("spname"))).append("（").append(esc(t.s("level"))).append("）")
						.append(esc(t.s("goodat"))).append("</li>");
			}
			b.append("</ul>");
			return ReplacementServer.Raw.html(page(s.s("shopname"), b.toString()));
		});

		// DisclaimerActivity: page=disclaimer -> the text of that page in data.json
		server.page("/WeiXinAction/weixinmerchant_getPage", r -> {
			Object o = state.pages == null ? null : state.pages.get(r.need("page"));
			if (!(o instanceof Map)) {
				throw new Refused("页面不存在");
			}
			Map<?, ?> m = (Map<?, ?>) o;
			return ReplacementServer.Raw.html(page(String.valueOf(m.get("title")), "<p>" + esc(String.valueOf(m.get("body"))) + "</p>"));
		});

		// PackageDetailActivity: id = smid -> the package's details
		server.page("/html/detailTwo.html", r -> {
			Rec m = State.get(state.packages, "smid", r.need("id"), "套餐不存在");
			Rec p = State.find(state.projects, "pid", m.s("pid"));
			StringBuilder b = new StringBuilder();
			b.append(img(m.s("setmealimgurl"))).append(para("套餐介绍", m.s("setmealdesc")));
			if (p != null) {
				b.append(para("包含项目", p.s("pdname") + "：" + p.s("pddesc")));
			}
			return ReplacementServer.Raw.html(page(m.s("setmealname"), b.toString()));
		});

		// PackageDetailActivity: id = smid -> the package's terms
		server.page("/html/setMealTwo.html", r -> {
			Rec m = State.get(state.packages, "smid", r.need("id"), "套餐不存在");
			String b = para("价格", "￥" + m.s("setmealprice")) + para("次数", m.s("setmealtimes") + "次一疗程")
					+ para("每次时长", m.s("setmealonetime") + "分钟") + para("有效期", "购买后" + m.s("setmealterm") + "天内");
			return ReplacementServer.Raw.html(page(m.s("setmealname") + " 使用说明", b));
		});

		// UpdateAsyncTask: the downloadUrl of the data file's version -> a placeholder package (an empty zip)
		server.page("/download/", r -> {
			String name = r.path.substring("/download/".length());
			if (!name.equals(state.version.s("apkName"))) {
				throw new Refused("文件不存在");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write((state.version.s("apkVersion") + " " + state.version.s("apkCode")).getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return new ReplacementServer.Raw(200, "application/vnd.android.package-archive", out.toByteArray());
		});
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
	}

	private static String para(String label, String text) {
		return "<h3>" + esc(label) + "</h3><p>" + esc(text) + "</p>";
	}

	private static String img(String path) {
		String src = path.startsWith("http") ? path : ShopRoutes.HOST + path;
		return "<p><img src=\"" + esc(src) + "\" width=\"100%\"></p>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
