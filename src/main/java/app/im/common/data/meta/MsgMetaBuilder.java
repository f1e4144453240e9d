package app.im.common.data.meta;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The meta of the message that answers a friend request (accept or refuse) with this account's
 * profile: a JSON object with one key a field; a field never set is left out.
 */
public class MsgMetaBuilder {
	private final JSONObject json = new JSONObject();

	public void setAccepted(boolean accepted) {
		put("accepted", accepted ? 1 : 0);
	}

	public void setPhone(String phone) {
		put("phone", phone);
	}

	public void setGender(String gender) {
		put("gender", gender);
	}

	public void setFullName(String fullName) {
		put("fullName", fullName);
	}

	public void setPublicUserId(long publicUserId) {
		put("publicUserId", publicUserId);
	}

	public void setUserId(long userId) {
		put("userId", userId);
	}

	/** The sender's public key. */
	public void setValue(String value) {
		put("value", value);
	}

	public void setTag1(String tag) {
		put("tag1", tag);
	}

	public void setTag2(String tag) {
		put("tag2", tag);
	}

	public void setTag3(String tag) {
		put("tag3", tag);
	}

	public void setFlag(int flag) {
		put("flag", flag);
	}

	public String toMetaString() {
		return json.toString();
	}

	private void put(String key, Object value) {
		try {
			json.put(key, value == null ? "" : value);
		} catch (JSONException e) {
			// put fails only for a non-finite number, and none is put here
		}
	}
}
