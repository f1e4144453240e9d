/*
 * Parses a key record from a JSON array of id string, type and flags; a JSONException is only
 * printed, leaving the remaining fields at zero.
 */
package app.chat.crypto;

import org.json.JSONArray;
import org.json.JSONException;

public class KeyRecord {

	public long keyId;
	public int keyType;
	public int keyFlags;

	public KeyRecord(final byte[] keyInfo) {
		try {
			JSONArray jsonArray = new JSONArray(new String(keyInfo));
			keyId = Long.parseLong(jsonArray.getString(0));
			keyType = jsonArray.getInt(1);
			keyFlags = jsonArray.getInt(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
