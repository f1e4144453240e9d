/*
 * Parses a key packet given as a JSON array of four strings and applies it for one target user:
 * the stored public key is replaced and a chat key is sent back.
 */
package app.chat.crypto;

import android.content.Context;

import app.chat.listener.AesKeyMessageSender;
import app.crypto.AesRsaCrypto;
import app.util.DateTextUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatKeyPacket {
	public String senderId;
	public long groupId;
	public long sequenceNo;
	public String payload;
	public int packetType;

	/**
	 * A JSONException is only printed, leaving later fields at their defaults; an unmatched first
	 * string leaves packetType 0.
	 */
	public ChatKeyPacket(final byte[] keyInfo) {
		try {
			JSONArray jsonArray = new JSONArray(new String(keyInfo));
			senderId = jsonArray.getString(0);
			groupId = Long.parseLong(jsonArray.getString(1));
			sequenceNo = Long.parseLong(jsonArray.getString(2));
			payload = jsonArray.getString(3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if ("3_0_2".equals(senderId)) {
			packetType = 0;
		} else if ("3_0_3".equals(senderId)) {
			packetType = 1;
		} else if ("3_0_0".equals(senderId)) {
			packetType = 3;
		} else if ("3_0_1".equals(senderId)) {
			packetType = 2;
		}
	}

	/**
	 * The payload is saved only when deleteFriendKey returns false, and the chat key is sent even
	 * when the payload is empty.
	 */
	public void applyKeyPacket(long targetUserId, Context mContext) {
		if (!DateTextUtil.isEmpty(payload)) {
			AesRsaCrypto aesRsaCrypto = new AesRsaCrypto();
			boolean delUserKey = aesRsaCrypto.deleteFriendKey(targetUserId);
			if (!delUserKey) {
				aesRsaCrypto.saveFriendPublicKey(targetUserId, payload, mContext);
			}
		}

		new AesKeyMessageSender().sendChatKeyToUser(groupId, sequenceNo, packetType, mContext, targetUserId);
	}
}
