// Part of the replacement backend (stand-in for the app's server).
package com.dorlerix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend: answers every path the app asks for, whatever the host (the app reaches it as
 * an HTTP proxy). Each start has its own State loaded fresh from data.json.
 */
public class ReplacementServer {

	/** A JSON endpoint: returns the reply's data (null for none), or throws Refused. */
	public interface Api {
		Object call(Req r) throws Refused;
	}

	/** A page or file endpoint: returns the whole reply. */
	public interface Page {
		Raw serve(Req r) throws Refused;
	}

	/** A raw reply. */
	public static final class Raw {
		public final int status;
		public final String type;
		public final byte[] body;

		public Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Raw html(String html) {
			return new Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	/** Area classes with {@code public static void register(ReplacementServer, State)}; a missing one is skipped. */
	private static final String[] AREAS = {"AccountRoutes", "ShopRoutes", "ContactRoutes", "PageRoutes",
			"OrderRoutes", "WalletRoutes"};

	public final State state = new State();
	private final Map<String, Api> routes = new HashMap<>();
	private final Map<String, Page> pages = new LinkedHashMap<>();
	private final HttpServer http;
	private boolean log;

	private ReplacementServer(int port) throws IOException {
		for (String area : AREAS) {
			Class<?> c;
			try {
				c = Class.forName("com.dorlerix.server." + area);
			} catch (ClassNotFoundException e) {
				continue;
			}
			try {
				c.getMethod("register", ReplacementServer.class, State.class).invoke(null, this, state);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(area, e);
			}
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	/** Starts a server on 127.0.0.1 (port 0 = a free port) with fresh state. */
	public static ReplacementServer start(int port) {
		try {
			ReplacementServer s = new ReplacementServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Adds a JSON endpoint, by path without /Massage, e.g. "/UpAction/userlogin_userCode". */
	public void route(String path, Api api) {
		routes.put(path, api);
	}

	/** Adds a page endpoint: an exact path, or every path under a prefix ending in "/". */
	public void page(String path, Page page) {
		pages.put(path, page);
	}

	/** {"content": value}, the shape most callers read. */
	public static Rec content(Object value) {
		return Rec.of("content", value);
	}

	/**
	 * One page of the list: {"content": rows of the page, "dataSize": size of the whole list}. The page number is
	 * inPageSize or inPage (1-based), the page size readSize (15 when missing).
	 */
	public static Rec paged(Req r, List<?> all) {
		int page = r.i("inPageSize", r.i("inPage", 1));
		int size = r.i("readSize", 15);
		if (page < 1) {
			page = 1;
		}
		if (size < 1) {
			size = 15;
		}
		int from = Math.min((page - 1) * size, all.size());
		int to = Math.min(from + size, all.size());
		return Rec.of("content", new ArrayList<>(all.subList(from, to)), "dataSize", all.size());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path == null) {
				path = "/";
			}
			if (path.startsWith("/Massage/")) {
				path = path.substring("/Massage".length());
			}
			Map<String, String> p = new LinkedHashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (body.length > 0 && (ctype == null || ctype.contains("x-www-form-urlencoded"))) {
				parse(new String(body, StandardCharsets.UTF_8), p);
			}
			String host = ex.getRequestURI().getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
			}
			Req r = new Req(ex.getRequestMethod(), host, path, p);
			if (log) {
				System.out.println(r.method + " " + host + " " + path + " " + p);
			}
			Raw raw = answer(r);
			ex.getResponseHeaders().set("Content-Type", raw.type);
			ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(raw.body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private Raw answer(Req r) {
		Api api = routes.get(r.path);
		if (api != null) {
			Map<String, Object> reply = new LinkedHashMap<>();
			try {
				Object data = api.call(r);
				reply.put("manageResults", true);
				if (data != null) {
					reply.put("data", data);
				}
			} catch (Refused e) {
				reply.put("manageResults", false);
				reply.put("errorMessage", e.getMessage());
			}
			return new Raw(200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
		}
		Page page = pages.get(r.path);
		if (page == null) {
			for (Map.Entry<String, Page> e : pages.entrySet()) {
				if (e.getKey().endsWith("/") && r.path.startsWith(e.getKey())) {
					page = e.getValue();
					break;
				}
			}
		}
		try {
			if (page != null) {
				return page.serve(r);
			}
			if (r.path.startsWith("/img/")) {
				byte[] b = state.files.get(r.path);
				if (b == null) {
					b = resource(r.path);
				}
				if (b != null) {
					return new Raw(200, "image/png", b);
				}
			}
		} catch (Refused e) {
			return new Raw(404, "text/plain;charset=UTF-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
		}
		return new Raw(404, "text/plain;charset=UTF-8", ("no such path " + r.path).getBytes(StandardCharsets.UTF_8));
	}

	/** A file on the class path beside data.json (e.g. "/img/shop1.png"), or null. */
	public static byte[] resource(String path) {
		if (path.contains("..")) {
			return null;
		}
		try (InputStream in = ReplacementServer.class.getResourceAsStream(path)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				into.put(k, v);
			}
		}
	}

	/** Starts a server alone: port from the first argument, else 8089; prints the port. */
	public static void main(String[] a) {
		ReplacementServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8089);
		s.log = true;
		System.out.println("ReplacementServer on 127.0.0.1:" + s.port());
	}
}
