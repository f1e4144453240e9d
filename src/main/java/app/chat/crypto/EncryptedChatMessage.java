/*
 * Unwraps an AES chat key that arrived encrypted with this device's RSA key, stores it, and
 * decrypts stored text messages that were waiting for it. The constructor parses a JSON array of
 * version, sender id, group id and Base64 key. decryptAndDeliver then RSA-decrypts that key and
 * stores it. For non-zero chat types it also calls decryptFirstAesKeyMessages before telling the
 * UI to refresh.
 */
package app.chat.crypto;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import app.chat.emoticon.EmoticonUtils;
import app.chat.emoticon.EmojiCodes;
import app.core.AppState;
import app.crypto.AesRsaCrypto;
import app.group.session.AutoInviteSender;
import app.telvivex.db.ChatGroupMessageTable;
import app.upload.MessageDispatcher;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.messages.ChatGroupMessage;

public class EncryptedChatMessage {
	public static final String LOG_TAG = "k.a.a.l.e.i.c";
	public String version;
	public long fromUid;
	public long groupId;
	public int chatType;
	public byte[] aesKey;

	/**
	 * Parse errors are only printed, so aesKey can stay null; the version string sets chatType the
	 * same way ChatKeyPacket sets packetType.
	 */
	public EncryptedChatMessage(final byte[] chatInfo) {
		try {
			JSONArray jsonArray = new JSONArray(new String(chatInfo));
			version = jsonArray.getString(0);
			fromUid = Long.parseLong(jsonArray.getString(1));
			groupId = Long.parseLong(jsonArray.getString(2));
			aesKey = Base64.decode(jsonArray.getString(3), Base64.DEFAULT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if ("3_0_2".equals(version)) {
			chatType = 0;
		} else if ("3_0_3".equals(version)) {
			chatType = 1;
		} else if ("3_0_0".equals(version)) {
			chatType = 3;
		} else if ("3_0_1".equals(version)) {
			chatType = 2;
		}
	}

	public void decryptAndDeliver(long targetUid, Context mContext, int keyType) {

		AesRsaCrypto aesRsaCrypto = new AesRsaCrypto();
		byte[] decryptAesKey = aesRsaCrypto.rsaDecryptWithMyPrivateKey(aesKey);
		// 解密失败，更新自己的公钥
		if (decryptAesKey == null) {
			// After this, the method returns without storing a key or asking for a refresh.
			Logger.info(LOG_TAG, "+++++++++++++++++ RSADecryptWithMyPriKey decrypt aesKey  Null ++++++++++++++++++++");

			String userPublicKey = new AesRsaCrypto().getMyPublicKeyString();
			Jucore.getInstance().getClientInstance().UpdateMyPublicKey(0, 0, userPublicKey);

			AutoInviteSender.send(targetUid, AppState.getInstance().getContext());
			return;
		}

		String decryptKey = new String(decryptAesKey);
		Logger.info(LOG_TAG, "cId = " + groupId + " uid = " + targetUid + " chatType = " + chatType);
		// Chat type 0 stores the key under id 0 and the sender's uid and decrypts no stored
		// messages; other types key it by group for both ids.
		if (0 == chatType) {
			aesRsaCrypto.addAesKeyFromBase64(0, targetUid, chatType, decryptKey, keyType, mContext);
		} else {
			// gId = cId
			aesRsaCrypto.addAesKeyFromBase64(groupId, groupId, chatType, decryptKey, keyType, mContext);
			decryptFirstAesKeyMessages(groupId, chatType, keyType, targetUid);
		}

		MessageDispatcher.notifyRefresh();
	}

	/*
	 * FUNC DESC : 用新收到的AES密钥解密文本消息
	 */
	public void decryptFirstAesKeyMessages(long id, int chatType, int keyType , long sendId) {
		Logger.info(LOG_TAG, "dealFirstAeskeyDecryptMsg");
		AesRsaCrypto aesRsaCrypto = new AesRsaCrypto();

		// Rows are selected by group, sender, keyType and chatType, so only messages from this
		// sender under this key are retried.
		List<ChatGroupMessage> list = ChatGroupMessageTable.getMessagesByGroupOwner(id, sendId, keyType ,chatType);
		for (ChatGroupMessage chatGroupMessage : list) {
			// Only messageType 0 rows are decrypted; other rows are left untouched.
			if (0 == chatGroupMessage.messageType) {
				byte[] src = Base64.decode(chatGroupMessage.message, Base64.NO_WRAP);
				byte[] decryptData = aesRsaCrypto.aesDecrypt(src, id, sendId, chatType);
				
				// 用groupId作为发送者再试一次
				if (decryptData == null) {
					decryptData = aesRsaCrypto.aesDecrypt(src, id, id, chatType);
				}

				// If the retry also fails, the row is skipped and keeps its ciphertext in the
				// database.
				if (decryptData == null) {
					continue;
				}

				try {
					String decodedMessage = new String(decryptData, "utf-8");
					chatGroupMessage.message = EmojiCodes.encodeEmoji(decodedMessage);
					chatGroupMessage.aeskeyDecryptFlag = 0;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// 解析表情组
				HashMap<Integer, String> tempMap = EmoticonUtils.stripEmoticonCodes(chatGroupMessage.message);
				// Keys 1 and 2 of the returned map carry the emoticon sub-path and face index; a
				// missing key leaves null.
				chatGroupMessage.subPath = tempMap.get(1);
				chatGroupMessage.faceIndex = tempMap.get(2);

				// 数据库更新
				ChatGroupMessageTable.updateEncryptedContent(chatGroupMessage, keyType);
			}
		}
		Logger.info(LOG_TAG, "dealFirstAeskeyDecryptMsg end");
	}
}
