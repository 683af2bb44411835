// Part of the replacement backend (stand-in for the app's server).
package com.dorlerix.server;

import java.util.Map;

/** A request: its path (without a leading /Massage), host, and the query and form parameters in one map. */
public class Req {
	public final String method;
	public final String host;
	public final String path;
	public final Map<String, String> p;

	Req(String method, String host, String path, Map<String, String> p) {
		this.method = method;
		this.host = host;
		this.path = path;
		this.p = p;
	}

	/** The parameter, or null. */
	public String s(String name) {
		return p.get(name);
	}

	/** The parameter, refused when missing or empty. */
	public String need(String name) throws Refused {
		String v = p.get(name);
		if (v == null || v.isEmpty()) {
			throw new Refused("缺少参数" + name);
		}
		return v;
	}

	/** The parameter, or null when missing, empty or "null" (the app sends a null value as "null" or bare). */
	public String opt(String name) {
		String v = p.get(name);
		return v == null || v.trim().isEmpty() || "null".equals(v.trim()) ? null : v.trim();
	}

	/** The parameter as stored text: "" when missing or "null". */
	public String text(String name) {
		String v = p.get(name);
		return v == null || "null".equals(v) ? "" : v;
	}

	public int i(String name, int def) {
		try {
			return Integer.parseInt(p.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	public double d(String name, double def) {
		try {
			return Double.parseDouble(p.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** The user's id: uid, else the username the app adds to every request. */
	public String uid() {
		String u = p.get("uid");
		return u == null || u.isEmpty() || "null".equals(u) ? p.get("username") : u;
	}
}
