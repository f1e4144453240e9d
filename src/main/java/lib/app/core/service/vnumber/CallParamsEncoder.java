package lib.app.core.service.vnumber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lib.app.core.service.vnumber.call.model.CallParams;
import lib.app.core.service.vnumber.call.model.GatewayEntry;

/**
 * Writes a call request as the JSON text the call agent reads, tagged with the message id it
 * travels in.
 */
public class CallParamsEncoder {

	/** The JSON text, or null if it cannot be built. */
	public String encode(CallParams params, long msgId) {
		try {
			JSONObject json = new JSONObject();
			json.put("msgId", msgId);
			json.put("version", params.version);
			json.put("mode", params.mode);
			json.put("host", params.host);
			json.put("proto", params.proto);
			json.put("retry", params.retry);
			json.put("port", params.port);
			json.put("path", params.path);
			json.put("timeout", params.timeout);
			json.put("interval", params.interval);
			json.put("enabled", params.enabled);
			json.put("region", params.region);
			json.put("batch", params.batch);
			json.put("lastSync", params.lastSync);
			json.put("key", params.key);
			json.put("limit", params.limit);
			json.put("stamp", params.stamp);
			json.put("width", params.width);
			json.put("height", params.height);
			json.put("option", params.option);
			json.put("count", params.count);
			json.put("max", params.max);
			json.put("state", params.state);
			json.put("kind", params.kind);
			JSONArray items = new JSONArray();
			for (GatewayEntry entry : params.items) {
				JSONObject item = new JSONObject();
				item.put("time", entry.time);
				item.put("text", entry.text);
				item.put("code", entry.code);
				item.put("source", entry.source);
				item.put("level", entry.level);
				item.put("flags", entry.flags);
				items.put(item);
			}
			json.put("items", items);
			return json.toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
