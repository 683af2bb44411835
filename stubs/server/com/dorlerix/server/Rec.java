// Part of the replacement backend (stand-in for the app's server).
package com.dorlerix.server;

import java.util.LinkedHashMap;
import java.util.Map;

/** One record of the state (a shop, a user, an order...): field name -> value, written to JSON as it is. */
public class Rec extends LinkedHashMap<String, Object> {

	public Rec() {
	}

	public Rec(Map<String, ?> m) {
		super(m);
	}

	/** Rec.of("a", 1, "b", "x") */
	public static Rec of(Object... kv) {
		Rec r = new Rec();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1]);
		}
		return r;
	}

	/** Puts and returns this record. */
	public Rec with(String k, Object v) {
		put(k, v);
		return this;
	}

	/** The value as text ("" for none; 3 for the long 3, 88.0 for the double 88). */
	public String s(String k) {
		Object v = get(k);
		return v == null ? "" : String.valueOf(v);
	}

	public double d(String k) {
		Object v = get(k);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return Double.parseDouble(s(k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int i(String k) {
		return (int) Math.round(d(k));
	}

	/** A new record holding only the given fields of this one. */
	public Rec pick(String... keys) {
		Rec r = new Rec();
		for (String k : keys) {
			if (containsKey(k)) {
				r.put(k, get(k));
			}
		}
		return r;
	}
}
