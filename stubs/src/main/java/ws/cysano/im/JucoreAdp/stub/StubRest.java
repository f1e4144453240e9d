package ws.cysano.im.JucoreAdp.stub;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.JucoreAdp.Types.DataStructs.VirtualProduct;

/**
 * Stands in for the REST services behind the native core's CommonRestCall: the answer to each
 * command, by its tag, as JSON ("Result" 1 or 0 with "ErrCode"), computed from the arguments and
 * the server's state. Purchases are verified and delivered only when the server was told they
 * are paid.
 */
final class StubRest {
	/** Coupons on offer, each a JSON object (id, code, count, validFrom, expiresAt). */
	static final List<String> coupons = new ArrayList<String>();
	static final int FREE_MATCHES = 3;
	static final int MAX_MATCHES = 10;

	private static int nextOrder = 1;
	private static int matchesUsed;

	private StubRest() {
	}

	private static String ok(String more) {
		return "{\"Result\":1" + (more == null ? "" : "," + more) + "}";
	}

	private static String fail(int errCode, String reason) {
		return "{\"Result\":0,\"ErrCode\":" + errCode + ",\"Reason\":\"" + reason + "\"}";
	}

	private static String quote(String v) {
		return v == null ? "\"\"" : "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String arg(String args, String key) {
		if (args == null) {
			return null;
		}
		for (String part : args.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).equals(key)) {
				try {
					return URLDecoder.decode(part.substring(eq + 1), "utf-8");
				} catch (Exception e) {
					return part.substring(eq + 1);
				}
			}
		}
		return null;
	}

	static String answer(CoreServer s, int tag, String args, String path) {
		CoreServer.User me = s.me;
		switch (tag) {
			case 20:
				if (me != null) {
					me.products.clear();
				}
				return me == null ? fail(StubClient.ERR_NOT_SIGNED_IN, "not signed in") : ok(null);
			case 21:
				return ok("\"DeveloperPayload\":\"order-" + (nextOrder++) + "\"");
			case 22:
			case 25:
				return s.purchasesPaid() ? ok("\"DeveloperPayload\":" + quote(arg(args, "developerPayload")))
						: fail(StubClient.ERR_UNPAID, "unpaid");
			case 23:
			case 26:
				if (!s.purchasesPaid() || me == null) {
					return fail(StubClient.ERR_UNPAID, "unpaid");
				}
				Callplan plan = grant(me, arg(args, "productId"));
				return ok("\"DeveloperPayload\":" + quote(arg(args, "developerPayload")) + ",\"CallPlanId\":"
						+ (plan == null ? 0 : plan.planId) + ",\"CouponId\":\"\"");
			case 24:
				return ok(null);
			case 27:
			case 29:
			case 31:
				return setSuperPassword(s, tag, args);
			case 28:
				if (me == null) {
					return fail(StubClient.ERR_NOT_SIGNED_IN, "not signed in");
				}
				me.pendingEmail = arg(args, "email");
				me.secureQAs = arg(args, "secureQAs");
				me.secureCookie = arg(args, "secureCookie");
				me.gpsHint = arg(args, "gpsHint");
				me.latitude = arg(args, "latitude");
				me.longitude = arg(args, "longitude");
				return ok(null);
			case 30: {
				CoreServer.User u = s.findByEmailMd5(arg(args, "emailMd5"));
				if (u == null) {
					return fail(StubClient.ERR_EMAIL_NOT_BOUND, "email not bound");
				}
				String qa = arg(args, "secureQAs");
				if (u.secureQAs == null || !u.secureQAs.equals(qa)) {
					return "{\"Result\":0,\"ErrCode\":" + StubClient.ERR_WRONG_ANSWERS + ",\"LeftTryTimes\":"
							+ Math.max(0, CoreServer.MAX_TRIES - ++u.failedTries) + "}";
				}
				return ok("\"UserId\":" + u.userId + ",\"SecureCookie\":" + quote(u.secureCookie) + ",\"SpaceUrl\":"
						+ quote(u.spaceUrl) + ",\"LeftTryTimes\":" + (CoreServer.MAX_TRIES - u.failedTries));
			}
			case 32:
			case 33:
				synchronized (coupons) {
					return ok("\"Coupons\":[" + String.join(",", coupons) + "]");
				}
			case 34:
				return fail(404, "location unknown");
			case 35:
				return me == null ? fail(StubClient.ERR_NOT_SIGNED_IN, "not signed in")
						: ok("\"freeChance\":" + me.trialChances);
			case 36:
				return ok("\"Count\":" + (me == null ? 4 : 1));
			case 37:
				return "{\"Result\":1,\"freeCount\":" + FREE_MATCHES + ",\"usedCount\":" + matchesUsed + ",\"maxCount\":"
						+ MAX_MATCHES + ",\"TrackCode\":" + System.currentTimeMillis() + "}";
			case 38:
				return match(s, me);
			case 39:
				if (me == null) {
					return fail(StubClient.ERR_NOT_SIGNED_IN, "not signed in");
				}
				try {
					me.genderPreference = Integer.parseInt(arg(args, "genderPreference"));
				} catch (Exception e) {
					return fail(400, "bad genderPreference");
				}
				return ok(null);
			case 40: {
				String id = arg(args, "userId");
				CoreServer.User u = id == null ? null : s.user(Long.parseLong(id));
				return u == null ? fail(StubClient.ERR_NOT_FOUND, "no such user")
						: ok("\"profileExtend\":{\"genderPreference\":" + u.genderPreference + "}");
			}
			default:
				return fail(404, "unknown command " + path);
		}
	}

	/** 27 sets up, 29 changes (the old token must match) and 31 resets the super password. */
	private static String setSuperPassword(CoreServer s, int tag, String args) {
		String id = arg(args, "userId");
		CoreServer.User u = null;
		try {
			u = id == null ? s.me : s.user(Long.parseLong(id));
		} catch (NumberFormatException e) {
			u = s.me;
		}
		if (u == null) {
			return fail(StubClient.ERR_NOT_FOUND, "no account");
		}
		if (tag == 29 && u.superPasswordToken != null
				&& !u.superPasswordToken.equalsIgnoreCase(arg(args, "oldPasswordToken"))) {
			return "{\"Result\":0,\"ErrCode\":" + StubClient.ERR_WRONG_SUPER_PASSWORD + ",\"LeftTryTimes\":"
					+ Math.max(0, CoreServer.MAX_TRIES - ++u.failedTries) + "}";
		}
		u.superPasswordToken = arg(args, "passwordToken");
		u.secureQAs = arg(args, "secureQAs");
		u.secureCookie = arg(args, "secureCookie");
		u.failedTries = 0;
		u.lockedUntil = 0;
		return ok(null);
	}

	/** One user the account is not friends with, while matches are left. */
	private static String match(CoreServer s, CoreServer.User me) {
		if (me == null) {
			return fail(StubClient.ERR_NOT_SIGNED_IN, "not signed in");
		}
		if (matchesUsed >= MAX_MATCHES) {
			return fail(429, "no matches left");
		}
		synchronized (s) {
			for (CoreServer.User u : s.users.values()) {
				if (u != me && !me.friends.contains(u.userId) && !u.blockSearch) {
					matchesUsed++;
					return "{\"Result\":1,\"ErrCode\":0,\"TrackCode\":" + System.currentTimeMillis() + ",\"User\":[{"
							+ "\"DingtoneId\":" + u.publicUserId + ",\"Image\":\"\",\"DisplayName\":"
							+ quote(u.profile.fullName) + ",\"UserId\":" + u.userId + "}]}";
				}
			}
		}
		return fail(StubClient.ERR_NOT_FOUND, "nobody to match");
	}

	/** "Products" of the user: 1 for each of productIds (comma separated) bought, else 0. */
	static String products(CoreServer.User u, String productIds) {
		if (u == null) {
			return fail(StubClient.ERR_NOT_FOUND, "no such user");
		}
		StringBuilder sb = new StringBuilder();
		for (String id : productIds.split(",")) {
			String p = id.trim();
			if (!p.isEmpty()) {
				Integer bought = u.products.get(p);
				sb.append(sb.length() == 0 ? "" : ",").append(quote(p)).append(':').append(bought == null ? 0 : bought);
			}
		}
		return ok("\"Products\":{" + sb + "}");
	}

	/**
	 * Marks the product bought; a calling plan also becomes a plan of the account, with the
	 * minutes, texts and days of its catalogue entry (StubBriveTo).
	 */
	static Callplan grant(CoreServer.User u, String productId) {
		if (productId == null) {
			return null;
		}
		u.products.put(productId, 1);
		VirtualProduct product = StubBriveTo.onSale(productId);
		if (!productId.contains("CALLINGPLAN") || product == null) {
			return null;
		}
		Callplan plan = new Callplan();
		plan.planId = nextPlanId(u);
		plan.productId = productId;
		plan.planName = productId;
		plan.maxTotalMinutes = product.minutes;
		plan.maxTotalTexts = product.texts;
		plan.expiration = product.expiration;
		plan.startTime = System.currentTimeMillis() / 1000;
		plan.endTime = plan.startTime + product.expiration * 86400L;
		u.plans.add(plan);
		return plan;
	}

	/** A plan id the account has not used (plans joined into another are gone from the list). */
	static int nextPlanId(CoreServer.User u) {
		int id = 0;
		for (Callplan p : u.plans) {
			id = Math.max(id, p.planId);
		}
		return id + 1;
	}

	/** A plan bought as a gift: the receiver's, marked as a gift (giftFlag 1) from the buyer. */
	static Callplan gift(CoreServer.User from, CoreServer.User to, String productId) {
		Callplan plan = grant(to, productId);
		if (plan != null) {
			plan.giftFlag = 1;
			plan.giftSender = from.userId;
		}
		return plan;
	}

	static String extendPlan(CoreServer s, long oldPlanId, long giftPlanId) {
		CoreServer.User me = s.me;
		if (me == null) {
			return fail(StubClient.ERR_NOT_SIGNED_IN, "not signed in");
		}
		Callplan old = null;
		Callplan gift = null;
		for (Callplan p : me.plans) {
			if (p.planId == oldPlanId) {
				old = p;
			} else if (p.planId == giftPlanId) {
				gift = p;
			}
		}
		if (old == null || gift == null) {
			return fail(StubClient.ERR_NOT_FOUND, "no such plan");
		}
		old.maxTotalMinutes += gift.maxTotalMinutes;
		old.maxTotalTexts += gift.maxTotalTexts;
		// The gift's days run on from where the number's time ends, as a renewal's do
		// (StubBriveTo.putOnPlan), and the number runs as long as its plan.
		PrivatePhoneItemOfMine number = old.phoneNum == null ? null : me.numbers.get(old.phoneNum);
		long from = (long) Math.max(number == null ? old.endTime : number.expireTime, System.currentTimeMillis() / 1000.0);
		old.endTime = from + (gift.endTime - gift.startTime);
		if (number != null) {
			number.expireTime = old.endTime;
		}
		for (Iterator<Callplan> it = me.plans.iterator(); it.hasNext();) {
			if (it.next() == gift) {
				it.remove();
			}
		}
		// The answer lists the account's plans, as GetMyBalance's does: the phone keeps only those.
		StringBuilder plans = new StringBuilder();
		for (Callplan p : me.plans) {
			plans.append(plans.length() == 0 ? "{" : ",{").append("\"planId\":" + p.planId + ",\"planType\":" + p.planType + ",\"productId\":"
				+ quote(p.productId) + ",\"planName\":" + quote(p.planName) + ",\"phoneNum\":" + quote(p.phoneNum)
				+ ",\"usedMinutesIn\":" + p.usedMinutesIn + ",\"usedMinutesOut\":" + p.usedMinutesOut
				+ ",\"maxTotalMinutes\":" + p.maxTotalMinutes + ",\"usedTextsIn\":" + p.usedTextsIn
				+ ",\"usedTextsOut\":" + p.usedTextsOut + ",\"maxTotalTexts\":" + p.maxTotalTexts
				+ ",\"expiration\":" + p.expiration + ",\"startTime\":" + p.startTime + ",\"endTime\":"
				+ p.endTime + ",\"giftFlag\":" + p.giftFlag + ",\"giftSender\":" + p.giftSender + "}");
		}
		return ok("\"Plans\":[" + plans + "]}");
	}
}
