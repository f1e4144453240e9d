package ws.cysano.im.JucoreAdp.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;

/**
 * Stands in for the phone gateway's call side (the agent that a private number's phone calls run
 * through). A call out that the core granted is taken up: the gateway accepts it, joins the app's
 * call session with a stream of its own when invited, the phone answers and the gateway says the
 * call is connected. A call in ({@link #callTo}) rings the number's owner and is joined when the
 * app answers. Either side hangs up (the app by its end message, the phone by {@link #hangUp});
 * the minutes of an answered call are counted against the number's plan in use.
 *
 * The app's call messages (type 50, meta "k1" 8) carry their record as JSON in "info"; the
 * gateway's carry it URL-safe Base64 encoded, as PstnMessageHandler reads them.
 */
public class StubPhoneGateway {
	/** A phone call through a private number; numbers in digits, country code first. */
	public static class Call {
		public final String privateNumber;
		public final String phone;
		public final boolean incoming;
		public long sessionId;
		/** When the phone or the user answered, and when the call ended (ms; 0: not yet). */
		public long answeredAt;
		public long endedAt;
		/** The user hung up (not the phone). */
		public boolean endedByUser;
		/** Minutes counted against the number's plan. */
		public int minutes;

		Call(String privateNumber, String phone, boolean incoming) {
			this.privateNumber = privateNumber;
			this.phone = phone;
			this.incoming = incoming;
		}
	}

	/** The calls through the device's numbers, in order. */
	public final List<Call> calls = new ArrayList<Call>();
	private final CoreServer s;
	private long nextStream = 1000;

	StubPhoneGateway(CoreServer s) {
		this.s = s;
	}

	/** A call message from the app (type 50, k1 8): a granted call out, an invite, an answer or a refusal, an end. */
	void received(JSONObject meta) throws JSONException {
		if (meta.getInt("k1") != 8) {
			return;
		}
		JSONObject info = new JSONObject(meta.getString("info"));
		if (info.has("lastSync")) {
			// The call the core granted (BriveToCallback): the phone is the first provider's number.
			String phone = info.getJSONArray("items").getJSONObject(0).getString("source");
			add(new Call(meta.optString("k2").replaceAll("[^0-9]", ""), phone, false));
			JSONObject response = new JSONObject().put("count", 0).put("start", s.gateway())
					.put("last", info.getLong("lastSync")).put("kind", 0);
			send(50, 513, response);
		} else if (info.has("expires")) {
			// The invite into the app's session: the gateway joins it and the phone answers.
			Call call = last(false);
			if (call == null || call.endedAt != 0) {
				return;
			}
			call.sessionId = info.getLong("limit");
			call.answeredAt = System.currentTimeMillis();
			send(50, 8, new JSONObject().put("flag2", 4).put("startTime", call.sessionId)
					.put("streamId", nextStream++).put("voiceCount", 0).put("smsCount", 0));
			send(50, 514, new JSONObject().put("level", 0).put("userId", call.sessionId));
		} else {
			Call call = find(info.optLong("startTime"));
			int type = info.optInt("flag2");
			if (call == null || call.endedAt != 0) {
				return;
			}
			if (type == 4) {
				call.answeredAt = System.currentTimeMillis();
			} else if (type == 5 || type == 7) {
				end(call, true);
			}
		}
	}

	/** A phone calls the private number: its owner's app is told of the call (type 252). */
	public Call callTo(String privateNumber, String phone) {
		CoreServer.User owner = s.me;
		if (owner == null || !owner.numbers.containsKey(privateNumber)) {
			return null;
		}
		Call call = add(new Call(privateNumber, phone, true));
		call.sessionId = s.newSessionId();
		try {
			send(252, 8, new JSONObject().put("id", 2).put("start", call.sessionId).put("discount", nextStream++)
					.put("amount", Long.parseLong(privateNumber)).put("tax", s.gateway()).put("total", s.gateway())
					.put("period", 1).put("due", Long.parseLong(phone)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return call;
	}

	/**
	 * The phone hangs up the number's call under way: the app is told (k1 515) and the minutes are
	 * counted; a call in not yet answered is cancelled instead (type 250).
	 */
	public void hangUp(String privateNumber) {
		Call call = null;
		synchronized (calls) {
			for (Call c : calls) {
				if (c.privateNumber.equals(privateNumber) && c.endedAt == 0) {
					call = c;
				}
			}
		}
		if (call == null) {
			return;
		}
		end(call, false);
		try {
			if (call.incoming && call.answeredAt == 0) {
				// Hung up while ringing: the call is cancelled (type 250: session, number, caller).
				send(250, 8, new JSONObject().put("start", call.sessionId).put("rate", Long.parseLong(privateNumber))
						.put("balance", Long.parseLong(call.phone)));
				return;
			}
			send(50, 515, new JSONObject().put("total", call.sessionId).put("count", 0));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The call ends; an answered one costs each minute begun and one more, as the app counts them. */
	private void end(Call call, boolean byUser) {
		call.endedAt = System.currentTimeMillis();
		call.endedByUser = byUser;
		if (call.answeredAt == 0 || s.me == null) {
			return;
		}
		call.minutes = (int) ((call.endedAt - call.answeredAt) / 1000 / 60 + 1);
		Callplan plan = StubBriveTo.planOf(s.me, call.privateNumber);
		if (plan == null) {
			return;
		}
		if (call.incoming) {
			plan.usedMinutesIn += call.minutes;
		} else {
			plan.usedMinutesOut += call.minutes;
		}
	}

	private Call add(Call call) {
		synchronized (calls) {
			calls.add(call);
		}
		return call;
	}

	private Call last(boolean incoming) {
		synchronized (calls) {
			for (int i = calls.size() - 1; i >= 0; i--) {
				if (calls.get(i).incoming == incoming) {
					return calls.get(i);
				}
			}
		}
		return null;
	}

	private Call find(long sessionId) {
		synchronized (calls) {
			for (Call c : calls) {
				if (c.sessionId == sessionId) {
					return c;
				}
			}
		}
		return null;
	}

	/** A gateway message to the device's user: its record URL-safe Base64 encoded under its k1. */
	private void send(int type, int k1, JSONObject record) {
		DtMessage msg = new DtMessage();
		msg.enumMsgType = type;
		String info = Base64.getUrlEncoder().encodeToString(record.toString().getBytes(StandardCharsets.UTF_8));
		msg.pUTF8_Meta = ("{\"k1\":" + k1 + ",\"info\":\"" + info + "\",\"k2\":\"\"}").getBytes(StandardCharsets.UTF_8);
		msg.msgMetaLen = msg.pUTF8_Meta.length;
		s.sendMessageFrom(s.gateway(), s.me == null ? 0 : s.me.userId, msg);
	}
}
