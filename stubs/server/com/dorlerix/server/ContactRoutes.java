// Part of the replacement backend (stand-in for the app's server).
package com.dorlerix.server;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's contacts and addresses, both in state.contacts: kind "contact" {usercontactid, contactname, phone, sex,
 * isdefault} or kind "address" {usercontactid = uiaid, addressScq, address, latitude, longitude}.
 */
public class ContactRoutes {

	public static void register(ReplacementServer server, State state) {

		// ContactActivity: uid -> content [contacts]; AddressActivity: readType=address, userInformation.uid -> [addresses]
		server.route("/UpAction/userinfo_getContactInfo", r -> {
			if ("address".equals(r.s("readType"))) {
				List<Rec> out = new ArrayList<>();
				for (Rec a : of(state, owner(r), "address")) {
					out.add(address(a));
				}
				return out;
			}
			List<Rec> out = new ArrayList<>();
			for (Rec c : of(state, owner(r), "contact")) {
				out.add(contact(c));
			}
			return ReplacementServer.content(out);
		});

		// AddAddressActivity: readType=address, userInfoAttribute.* -> [the new address, then the others];
		// AddUserActivity: uid, contactname, phone, isdefault, sex -> content = the new contact's id
		server.route("/UpAction/userinfo_addContactInfo", r -> {
			if ("address".equals(r.s("readType"))) {
				String uid = owner(r);
				state.user(uid);
				String address = r.s("userInfoAttribute.address");
				if (address == null || address.isEmpty()) {
					throw new Refused("请输入详细地址");
				}
				Rec a = Rec.of("usercontactid", state.newId(), "uid", uid, "kind", "address",
						"addressScq", r.text("userInfoAttribute.addressScq"), "address", address,
						"latitude", r.text("userInfoAttribute.latitude"),
						"longitude", r.text("userInfoAttribute.longitude"), "isdefault", "0");
				state.contacts.add(a);
				List<Rec> out = new ArrayList<>();
				out.add(address(a));
				for (Rec o : of(state, uid, "address")) {
					if (o != a) {
						out.add(address(o));
					}
				}
				return out;
			}
			String uid = r.uid();
			state.user(uid);
			Rec c = Rec.of("usercontactid", state.newId(), "uid", uid, "kind", "contact");
			fill(c, r);
			// the first contact of a user becomes the default one
			c.put("isdefault", of(state, uid, "contact").isEmpty() || "1".equals(r.s("isdefault")) ? "1" : "0");
			if ("1".equals(c.s("isdefault"))) {
				setDefault(state, c);
			}
			state.contacts.add(c);
			return ReplacementServer.content(c.s("usercontactid"));
		});

		// AddUserActivity edit: uid, usercontactid, contactname, phone, sex, isdefault (as sent) -> not read
		server.route("/UpAction/userinfo_updateContactInfo", r -> {
			Rec c = mine(state, r);
			fill(c, r);
			if ("1".equals(r.s("isdefault"))) {
				setDefault(state, c);
			} else {
				c.put("isdefault", "0");
			}
			return contact(c);
		});

		// TelephoneAdapter: usercontactid -> not read
		server.route("/UpAction/userinfo_deleteContactInfo", r -> {
			Rec c = mine(state, r);
			state.contacts.remove(c);
			if ("1".equals(c.s("isdefault"))) {
				List<Rec> rest = of(state, c.s("uid"), c.s("kind"));
				if (!rest.isEmpty()) {
					setDefault(state, rest.get(0));
				}
			}
			return c.s("usercontactid");
		});

		// TelephoneAdapter: usercontactid, uid -> not read
		server.route("/UpAction/userinfo_setDefaultContactInfo", r -> {
			Rec c = mine(state, r);
			setDefault(state, c);
			return contact(c);
		});

		// MdOrderActivity: uid -> content = the default contact {contactname, usercontactid, ...}, or {} when none
		server.route("/UpAction/userinfo_getDefaultContactInfo", r -> {
			Rec def = defaultOf(state, r.uid(), "contact");
			return ReplacementServer.content(def == null ? new Rec() : contact(def));
		});
	}

	/** The user's default record of that kind (marked isdefault "1"), or null. */
	static Rec defaultOf(State state, String uid, String kind) {
		for (Rec c : of(state, uid, kind)) {
			if ("1".equals(c.s("isdefault"))) {
				return c;
			}
		}
		return null;
	}

	/** The user's records of that kind, in the order they were added. */
	static List<Rec> of(State state, String uid, String kind) {
		List<Rec> out = new ArrayList<>();
		for (Rec c : state.contacts) {
			if (c.s("uid").equals(uid) && c.s("kind").equals(kind)) {
				out.add(c);
			}
		}
		return out;
	}

	private static void setDefault(State state, Rec c) {
		for (Rec o : of(state, c.s("uid"), c.s("kind"))) {
			o.put("isdefault", "0");
		}
		c.put("isdefault", "1");
	}

	/** The record named by usercontactid; refused when unknown or (when a uid is sent) another user's. */
	private static Rec mine(State state, Req r) throws Refused {
		return State.mine(state.contacts, "usercontactid", r, "usercontactid", "联系人不存在");
	}

	private static void fill(Rec c, Req r) throws Refused {
		String name = r.need("contactname");
		String phone = r.need("phone");
		if (!phone.matches("1\\d{10}")) {
			throw new Refused("电话格式不正确");
		}
		c.put("contactname", name);
		c.put("phone", phone);
		c.put("sex", r.text("sex"));
	}

	/** The uid of the address calls (userInformation.uid / userInfoAttribute.uid.uid), else uid / username. */
	private static String owner(Req r) {
		for (String k : new String[] {"userInformation.uid", "userInfoAttribute.uid.uid"}) {
			String v = r.opt(k);
			if (v != null) {
				return v;
			}
		}
		return r.uid();
	}

	private static Rec contact(Rec c) {
		return c.pick("usercontactid", "contactname", "phone", "sex", "isdefault");
	}

	private static Rec address(Rec a) {
		return a.pick("addressScq", "address", "latitude", "longitude").with("uiaid", a.s("usercontactid"));
	}
}
