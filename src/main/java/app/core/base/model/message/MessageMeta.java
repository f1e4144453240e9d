package app.core.base.model.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The meta of the message that tells a new friend the request was accepted, with this account's
 * profile: a JSON object with one key a field.
 */
public class MessageMeta {
	public boolean confirm;
	public String deviceModel;
	public String deviceId;
	public String name;
	public long kexinId;
	public String version;
	public String tag;
	public String protocol;
	public int type;

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setKexinId(long kexinId) {
		this.kexinId = kexinId;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String toMetaString() {
		JSONObject json = new JSONObject();
		try {
			json.put("confirm", confirm ? 1 : 0);
			json.put("deviceModel", deviceModel == null ? "" : deviceModel);
			json.put("deviceId", deviceId == null ? "" : deviceId);
			json.put("name", name == null ? "" : name);
			json.put("kexinId", kexinId);
			json.put("version", version);
			json.put("tag", tag);
			json.put("protocol", protocol);
			json.put("type", type);
		} catch (JSONException e) {
			// put fails only for a non-finite number, and none is put here
		}
		return json.toString();
	}
}
