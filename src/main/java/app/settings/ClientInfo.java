/*
 * Assembles the JSON payload that describes this client: a presence status from the security
 * settings, block and allow lists seeded with the local key-id prefix, a fixed feature code and
 * the stored version encoded as hex. buildInfoJson pulls these pieces together, and parseStatus
 * reads the status back out of such a payload.
 */
package app.settings;

import app.chat.crypto.KeyIdHelper;
import app.core.AppState;
import k.a.a.h.push.JPushPrefs;
import app.util.DateTextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfo {

	public ClientInfo() {
		
	}
	
	/**
	 * 构建client信息，并返回json格式的字符串
	 * @return
	 * @throws JSONException 
	 */
	public String buildInfoJson() throws JSONException {
		SecuritySettings securitySettings = AppState.getInstance().getHelper();
		String keyId = KeyIdHelper.buildKeyIdPrefix();
		
		JSONObject inner = new JSONObject();
		inner.put("message", "");
		if(securitySettings.hideOnlineStatus) { // 用户勾选了隐藏在线状态
			inner.put("status", 3);
		} else {
			inner.put("status", 0);
		}
		
		// Both lists start with the same single entry, the prefix built by KeyIdHelper.
		JSONArray blacklistArr = new JSONArray();
		blacklistArr.put(keyId);
		
		JSONArray whitelistArr = new JSONArray();
		whitelistArr.put(keyId);
		
		inner.put("blacklist", blacklistArr);
		inner.put("whitelist", whitelistArr);
		
		String feature = getFeatureCode();
		inner.put("feature", feature);
		
		String versionCode = getVersionString();
		inner.put("version", versionCode);
		
		return inner.toString();
	}
	
	public static String getFeatureCode() {
		// The feature value 1 is rendered as eight hex digits, left-padded with zeros, giving
		// "00000001".
		int feature = 0x01;
		
		String[] codeStr = { Integer.toHexString(feature) };
		String featureStr;
		
		StringBuilder stringBuilder = new StringBuilder("");

		int codeLength = 8 - codeStr[0].length();

		if (codeLength > 0) {
			for (int i = 0; i < codeLength; i++) {
				stringBuilder.append(0);
			}
		}

		stringBuilder.append(codeStr[0]);

		featureStr = stringBuilder.toString();
		
		return featureStr;
	}
	
	public String getVersionString() {
		String[] versionArr;
		
		String versionStr = JPushPrefs.getStoredVersion(AppState.getInstance().getContext());
		if(DateTextUtil.isEmpty(versionStr)) {
			return "";
		} else {
			versionArr = versionStr.split("\\.");
		}
		
		// The layout is a leading 0x01 byte followed by major, minor and patch, each cast to a
		// byte. For example, "2.5.10" becomes 01 02 05 0a and is returned as "0102050a". Parts
		// above 255 wrap modulo 256.
		byte bVersion[] = new byte[4];
		
		String version = "";
		try {
			byte highByte = (byte) Integer.parseInt(versionArr[0]);
			byte lowByte = (byte) Integer.parseInt(versionArr[1]);
			byte patch = (byte) Integer.parseInt(versionArr[2]);
			
			bVersion[0] = 0x01;
			bVersion[1] = highByte;
			bVersion[2] = lowByte;
			bVersion[3] = patch;
			
			version = bytesToHex(bVersion);
		} catch (Exception e) {}
		return version;
	}

	// Convert bytes to hex String
	public static String bytesToHex(byte[] bytes) {
		final String empty = "";
		if (bytes == null || bytes.length <= 0)
			return empty;

		int testValue = 0;
		StringBuilder stringBuilder = new StringBuilder("");
		String hexStr = "";
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF removes sign extension, so byte -1 prints as "ff"; a single digit
			// gets a leading zero to keep two characters per byte.
			testValue = bytes[i] & 0xFF;
			hexStr = Integer.toHexString(testValue);

			if (hexStr.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hexStr);
		}

		return stringBuilder.toString();
	}
	
	/**
	 * Returns 0 when the content is not valid JSON or has no integer status.
	 */
	public int parseStatus(String content) {
		try {
			JSONObject infoJo = new JSONObject(content);
			return infoJo.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
