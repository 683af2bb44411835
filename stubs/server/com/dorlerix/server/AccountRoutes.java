// Part of the replacement backend (stand-in for the app's server).
package com.dorlerix.server;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Random;

/** Login by SMS code, the user's profile, feedback, and the update check. */
public class AccountRoutes {

	public static void register(ReplacementServer server, State state) {
		Random random = new Random();

		// LoginActivity: tel -> data is the code itself, also sent by SMS (the user types it; the app does not fill it in)
		server.route("/UpAction/userlogin_userCode", r -> {
			String tel = r.need("tel");
			if (!tel.matches("1\\d{10}")) {
				throw new Refused("手机号码格式不正确");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			state.codes.put(tel, code);
			return code;
		});

		// LoginActivity: tel, verificationCode -> content = the user (made at first login)
		server.route("/UpAction/userlogin_userLogin", r -> {
			String tel = r.need("tel");
			String code = state.codes.get(tel);
			if (code == null || !code.equals(r.s("verificationCode"))) {
				throw new Refused("验证码错误");
			}
			state.codes.remove(tel);
			Rec user = State.find(state.users, "tel", tel);
			if (user == null) {
				user = Rec.of("uid", state.newId(), "tel", tel, "name", tel, "nickname", tel, "sex", "0", "sign", "",
						"money", "0.0", "headimgurl", "");
				state.users.add(user);
			}
			return ReplacementServer.content(person(state, user));
		});

		// UpdateUserActivity: uid, telStr, name, sex, file (Base64 PNG or none), sign -> content {nickname, sex, sign, headimgurl}
		server.route("/UpAction/userApp_updateUserInfo", r -> {
			Rec user = state.user(r.uid());
			String name = r.need("name");
			user.put("name", name);
			user.put("nickname", name);
			if (r.s("sex") != null) {
				user.put("sex", r.s("sex"));
			}
			if (r.s("sign") != null) {
				user.put("sign", r.s("sign"));
			}
			String file = r.s("file");
			if (file != null && !file.isEmpty() && !"null".equals(file)) {
				byte[] png;
				try {
					png = Base64.getMimeDecoder().decode(file.replace(' ', '+'));
				} catch (IllegalArgumentException e) {
					throw new Refused("头像图片无法识别");
				}
				String path = "/img/head_" + user.s("uid") + "_" + state.newId() + ".png";
				state.files.put(path, png);
				user.put("headimgurl", "/Massage" + path);
			}
			return ReplacementServer.content(person(state, user));
		});

		// FeedbackActivity: uid, content -> an object (the app only checks that data is a JSON object)
		server.route("/UpAction/useroper_saveAdvice", r -> {
			String content = r.s("content");
			if (content == null || content.trim().isEmpty()) {
				throw new Refused("请填写反馈内容");
			}
			Rec advice = Rec.of("adviceid", state.newId(), "uid", r.uid(), "content", content,
					"adddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			state.advices.add(advice);
			return advice;
		});

		// CheckUpdateAsyncTask (any host): type, code, version -> data {apkVersion, apkCode, apkName, downloadUrl,
		// forceUpdate} when the data file's version is newer, else no data
		server.route("/UpAction/userinfo_getLastVersion", r -> {
			Rec v = state.version;
			int cmp = compareVersions(v.s("apkVersion"), r.s("version") == null ? "0" : r.s("version"));
			if (cmp > 0 || cmp == 0 && v.i("apkCode") > r.i("code", 0)) {
				return v;
			}
			return null;
		});
	}

	/** The user as LoginActivity and UpdateUserActivity read it; uiaid is the id of the default contact. */
	static Rec person(State state, Rec user) {
		Rec p = user.pick("uid", "tel", "name", "nickname", "sex", "sign", "money", "headimgurl");
		Rec def = ContactRoutes.defaultOf(state, user.s("uid"), "contact");
		p.put("uiaid", def == null ? "" : def.s("usercontactid"));
		return p;
	}

	/** Compares dotted version names part by part as numbers ("1.10" > "1.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0;
			int q = i < y.length ? num(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
