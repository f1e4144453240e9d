package app.client.core.model.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The meta of the message that tells a friend this account went on- or offline, with its
 * profile and public key: a JSON object, one key a field; a field never set is left out.
 */
public class StatusJson {

	private final JSONObject json = new JSONObject();

	public void setPublicUserId(long publicUserId) {
		put("publicUserId", publicUserId);
	}

	public void setUserId(long userId) {
		put("userId", userId);
	}

	public void setGender(String gender) {
		put("gender", gender);
	}

	public void setFullName(String fullName) {
		put("fullName", fullName);
	}

	public void setNote(String note) {
		put("note", note);
	}

	public void setOnline(boolean online) {
		put("online", online ? 1 : 0);
	}

	public void setPublicKey(String publicKey) {
		put("publicKey", publicKey);
	}

	public void setVersion(String version) {
		put("version", version);
	}

	public void setFieldCode(String fieldCode) {
		put("fieldCode", fieldCode);
	}

	public void setSchema(int schema) {
		put("schema", schema);
	}

	public void setAction(String action) {
		put("action", action);
	}

	public String toJson() {
		return json.toString();
	}

	private void put(String key, Object value) {
		try {
			json.put(key, value == null ? "" : value);
		} catch (JSONException e) {
			// only a non-finite number fails, and none is put here
		}
	}
}
