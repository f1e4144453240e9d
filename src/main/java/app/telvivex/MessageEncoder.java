package app.telvivex;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;

import app.trial.model.AccountInfo;
import app.trial.model.BillingRecord;
import app.trial.model.CallDetail;
import app.trial.model.CallRecord;
import app.trial.model.CallSummary;
import app.trial.model.ExtendedRecord;
import app.trial.model.NumberInfo;
import app.trial.model.PendingRecord;
import app.trial.model.QuotaRecord;
import app.trial.model.SessionInfo;
import app.trial.model.StatusRecord;
import app.trial.model.TimeRange;
import app.trial.model.UsageRecord;
import app.util.Logger;

/**
 * The private (PSTN) call messages' data as JSON: a record is sent as an object holding each of
 * its public fields under the field's name, and "msgId", the message id; a received one is read
 * back the same way. A field the JSON lacks keeps its default.
 */
public class MessageEncoder {

	private static final String TAG = "MessageEncoder";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public String encodeCallRecord(CallRecord record, long msgId) {
		return encode(record, msgId);
	}

	public String encodeCallSummary(CallSummary summary, long msgId) {
		return encode(summary, msgId);
	}

	public String encodePendingRecord(PendingRecord record, long msgId) {
		return encode(record, msgId);
	}

	public String encodeQuotaRecord(QuotaRecord record, long msgId) {
		return encode(record, msgId);
	}

	public String encodeTimeRange(TimeRange range, long msgId) {
		return encode(range, msgId);
	}

	public String encodeStatusRange(long start, long stop, long msgId) {
		JSONObject json = new JSONObject();
		try {
			json.put("start", start);
			json.put("stop", stop);
			json.put("msgId", msgId);
		} catch (JSONException e) {
			// numbers only: not thrown
		}
		return json.toString();
	}

	public String encodeStringMessage(String param, long sessionId, long msgId) {
		JSONObject json = new JSONObject();
		try {
			json.put("param", param);
			json.put("sessionId", sessionId);
			json.put("msgId", msgId);
		} catch (JSONException e) {
			// not thrown for a string and numbers
		}
		return json.toString();
	}

	public ExtendedRecord parseInvite(byte[] data) {
		return parse(data, new ExtendedRecord());
	}

	public StatusRecord parseRingNotification(byte[] data) {
		return parse(data, new StatusRecord());
	}

	public UsageRecord parseCallEnd(byte[] data) {
		return parse(data, new UsageRecord());
	}

	public SessionInfo parseCallResponse(byte[] data) {
		return parse(data, new SessionInfo());
	}

	public AccountInfo parseCallResult(byte[] data) {
		return parse(data, new AccountInfo());
	}

	public BillingRecord parseInboundCall(byte[] data) {
		return parse(data, new BillingRecord());
	}

	public BillingRecord decodeBilling(byte[] data) {
		return parse(data, new BillingRecord());
	}

	public CallDetail parseCancelledCall(byte[] data) {
		return parse(data, new CallDetail());
	}

	public CallDetail decodeCallDetail(byte[] data) {
		return parse(data, new CallDetail());
	}

	public NumberInfo parseMissedCall(byte[] data) {
		return parse(data, new NumberInfo());
	}

	private static String encode(Object record, long msgId) {
		JSONObject json = new JSONObject();
		try {
			for (Field f : record.getClass().getFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				Object value = f.get(record);
				json.put(f.getName(), value instanceof Byte || value instanceof Short
						? Integer.valueOf(((Number) value).intValue()) : value);
			}
			json.put("msgId", msgId);
		} catch (JSONException | IllegalAccessException e) {
			Logger.error(TAG, "encode " + record.getClass().getSimpleName() + ": " + e.getMessage());
		}
		return json.toString();
	}

	private static <T> T parse(byte[] data, T record) {
		if (data == null) {
			return record;
		}
		String text = new String(data, UTF8).trim();
		int end = text.indexOf('\u0000');
		if (end >= 0) {
			text = text.substring(0, end);
		}
		try {
			JSONObject json = new JSONObject(text);
			for (Field f : record.getClass().getFields()) {
				if (Modifier.isStatic(f.getModifiers()) || !json.has(f.getName())) {
					continue;
				}
				set(record, f, json);
			}
		} catch (JSONException | IllegalAccessException e) {
			Logger.error(TAG, "parse " + record.getClass().getSimpleName() + ": " + e.getMessage());
		}
		return record;
	}

	private static void set(Object record, Field f, JSONObject json) throws JSONException, IllegalAccessException {
		String name = f.getName();
		Class<?> type = f.getType();
		if (type == long.class) {
			f.setLong(record, json.getLong(name));
		} else if (type == int.class) {
			f.setInt(record, json.getInt(name));
		} else if (type == short.class) {
			f.setShort(record, (short) json.getInt(name));
		} else if (type == byte.class) {
			f.setByte(record, (byte) json.getInt(name));
		} else if (type == boolean.class) {
			f.setBoolean(record, json.getBoolean(name));
		} else if (type == double.class) {
			f.setDouble(record, json.getDouble(name));
		} else if (type == float.class) {
			f.setFloat(record, (float) json.getDouble(name));
		} else if (type == String.class) {
			f.set(record, json.isNull(name) ? null : json.getString(name));
		}
	}
}
