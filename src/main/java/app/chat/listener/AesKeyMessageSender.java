package app.chat.listener;

import android.content.Context;
import android.util.Base64;

import org.json.JSONArray;

import app.core.AppState;
import app.crypto.AesRsaCrypto;
import app.telvivex.db.CircleMemberDao;
import app.profile.UserProfile;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;

/**
 * Handles AES key sending and request messages for RSA-encrypted communication
 */
public class AesKeyMessageSender {

    /**
     * Checks if AES key exists for chat
     * @param targetId Target user ID
     * @param circleId Circle ID
     * @param groupType Chat group type
     * @return true if AES key exists
     */
    public boolean hasChatKey(long targetId, long circleId, int groupType) {
        boolean hasAesKey;

        // Private chats (groupType 0) check (targetId, circleId) only. Other types fall back to
        // (targetId, targetId), the slot where ensureChatKey stores non-private keys.
        if (groupType == 0) {
            hasAesKey = AesRsaCrypto.hasAesKeyById(targetId, circleId, groupType);
        } else {
            hasAesKey = AesRsaCrypto.hasAesKeyById(targetId, circleId, groupType);
            if (!hasAesKey) {
                hasAesKey = AesRsaCrypto.hasAesKeyById(targetId, targetId, groupType);
            }
        }

        return hasAesKey;
    }
    
    /**
     * Gets recipient user IDs based on group type
     * @param context Application context
     * @param groupType Chat group type
     * @param targetId Target user ID
     * @return Array of recipient user IDs
     */
    public final long[] getRecipientIds(Context context, int groupType, long targetId) {
        AppState.getInstance();
        long[] userIdArray = null;

        // groupType 0 sends to targetId alone, and 1, 2 and 3 send to the circle's members. Any
        // other type returns null.
        if (groupType == 0) {
            userIdArray = new long[1];
            userIdArray[0] = targetId;
        } else if (1 == groupType || 3 == groupType) {
            userIdArray = CircleMemberDao.getMemberDataIds(targetId, context);
        } else if (2 == groupType) {
            userIdArray = CircleMemberDao.getMemberDataIds(targetId, context);
        }

        return userIdArray;
    }
    
    /**
     * Creates, stores and sends the chat AES key if none exists yet
     * @param targetId Target user ID
     * @param circleId Circle ID
     * @param groupType Chat group type
     * @param context Application context
     * @param timeOutSecond Timeout in seconds
     */
    public void ensureChatKey(long targetId, long circleId, int groupType, Context context, int timeOutSecond) {
        AesRsaCrypto aesRsaCrypto = new AesRsaCrypto();
        // Recipients are looked up even when a key exists. Nothing is sent in that case.
        boolean hasAesKey = hasChatKey(targetId, circleId, groupType);
        long[] userIdArray = getRecipientIds(context, groupType, targetId);

        if (!hasAesKey) {
            // Non-private keys are stored under (targetId, targetId), matching the fallback in
            // hasChatKey. Private keys are stored under (targetId, circleId).
            String aesKey = aesRsaCrypto.getEncodedAesIv(targetId, circleId, groupType, context);
            if (groupType == 0) {
                aesRsaCrypto.addAesKeyFromBase64(targetId, circleId, groupType, aesKey, timeOutSecond, context);
            } else {
                aesRsaCrypto.addAesKeyFromBase64(targetId, targetId, groupType, aesKey, timeOutSecond, context);
            }

            // With a null recipient list, the new key stays stored locally and is never sent.
            if (userIdArray == null)
                return;
            sendKeyToRecipients(aesRsaCrypto, targetId, aesKey, groupType, userIdArray);
        }
    }
    
    // refresh chat aes key
    public void refreshChatKey(long targetId, long circleId, int groupType, Context context, int timeOutSecond, long[] userIdArray) {
        AesRsaCrypto aesRsaCrypto = new AesRsaCrypto();

        boolean hasAESKEY = hasChatKey(targetId, circleId, groupType);

        if (hasAESKEY) {
            // The lookup order is the reverse of hasChatKey: (targetId, targetId) first, then
            // (targetId, circleId). No key is created here when none exists.
            String aesKey = AesRsaCrypto.getAesKeyString(targetId, targetId, groupType, context);
            if (aesKey == null) {
                aesKey = AesRsaCrypto.getAesKeyString(targetId, circleId, groupType, context);
            }
            // Unlike ensureChatKey, the recipients come from the caller.
            if (userIdArray == null) {
                return;
            }
            sendKeyToRecipients(aesRsaCrypto, targetId, aesKey, groupType, userIdArray);
        }
    }

    /**
     * Sends AES key to a specific user
     * @param targetId Target user ID
     * @param circleId Circle ID
     * @param groupType Chat group type
     * @param context Application context
     * @param userId User ID to send key to
     */
    public void sendChatKeyToUser(long targetId, long circleId, int groupType, Context context,
									 long userId) {
        AesRsaCrypto aesRsaCrypto = new AesRsaCrypto();

        // Private chats read the key from (userId, 0) and send it with circleId as the target.
        // Groups try (circleId, own user id) and then (circleId, circleId). Nothing is sent when
        // no key is found.
        if (groupType == 0) {
            String aesKey = AesRsaCrypto.getAesKeyString(userId, 0, groupType, context);
            if (aesKey != null) {
                sendKeyToRecipients(aesRsaCrypto, circleId, aesKey, groupType, new long[]{userId});
            }
        } else {
            String aesKey = AesRsaCrypto.getAesKeyString(circleId, AppState.getInstance().getAccount().userId, groupType, context);
            if (aesKey == null) {
                aesKey = AesRsaCrypto.getAesKeyString(circleId, circleId, groupType, context);
            }

            if (aesKey != null) {
                sendKeyToRecipients(aesRsaCrypto, circleId, aesKey, groupType, new long[]{userId});
            }
        }
    }
    
    /**
     * Encrypts and sends AES key to all recipients
     */
    public final void sendKeyToRecipients(AesRsaCrypto aesRsaCrypto, long targetId, String aesKey, int groupType, long[] userIdArray) {
        // Concatenating the array logs its identity, not its contents.
        Logger.info("KeyUsageInChat", "targetId = " + targetId + " groupType = " + groupType + " userIdArray =" + userIdArray);
        for (long userId : userIdArray) {
            // aesKey and userIdArray must be non-null. A null encryption result skips only that
            // user, and the loop continues.
            byte[] aesKeyWithRSAEncrypt = aesRsaCrypto.rsaEncryptWithFriendKey(userId, aesKey.getBytes());
            if (aesKeyWithRSAEncrypt != null) {
                Logger.info("KeyUsageInChat", "create aesKeyWithRSAEncrypt AESKEY--------------------- aesKey.length() = " + aesKey.length());
                Logger.info("KeyUsageInChat", "create aesKeyWithRSAEncrypt ------------------aesKeyWithRSAEncrypt.length = " + aesKeyWithRSAEncrypt.length);
                sendEncryptedKey(userId, targetId, groupType, aesKeyWithRSAEncrypt);
            }

        }
    }

    // send chat aes key
    public void sendEncryptedKey(long userId, long targetId, int groupType, byte[] aesKeyWithRSAEncrypt) {
        DtMessage dtMessage = new DtMessage();
        // Subtype 34 carries a key. sendAesKeyRequest uses subtype 35 for a request.
        dtMessage.enumMsgType = 12;
        dtMessage.msgSubType = 34;
        dtMessage.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
        // The payload travels only in the meta field. The content is null with length 0.
        dtMessage.msgContentLen = 0;
        dtMessage.pUTF8_Content = null;

        dtMessage.pUTF8_Meta = buildEncryptedKeyMeta(targetId, groupType, aesKeyWithRSAEncrypt);
        // The length counts the NUL terminator that buildEncryptedKeyMeta appends.
        dtMessage.msgMetaLen = dtMessage.pUTF8_Meta.length;

        Jucore.getInstance().getMessageInstance().SendMsgToUser(userId, dtMessage, 768, true);
    }
    
    /**
     * Builds metadata for encrypted key message
     * @param targetId Target user ID
     * @param groupType Chat group type
     * @param aesKeyWithRSAEncrypt RSA-encrypted AES key
     * @return Byte array of metadata
     */
    public final byte[] buildEncryptedKeyMeta(long targetId, int groupType,
			byte[] aesKeyWithRSAEncrypt) {
		UserProfile account = AppState.getInstance().getAccount();
		JSONArray metaArr = new JSONArray();

		// The layout is [tag, id, id, Base64 RSA-encrypted key]. For example, groupType 2 and
		// targetId 55 give ["3_0_1",55,55,"…"]. An unknown groupType leaves only the key.
		switch (groupType) {
			case 2:
				metaArr.put("3_0_1");
				metaArr.put(targetId);
				metaArr.put(targetId);
				break;
			case 3:
				metaArr.put("3_0_0");
				metaArr.put(targetId);
				metaArr.put(targetId);
				break;
			case 1:
				metaArr.put("3_0_3");
				metaArr.put(account.userId);
				metaArr.put(targetId);
				break;
			case 0:
				metaArr.put("3_0_2");
				metaArr.put(account.userId);
				metaArr.put(0);
				break;
			default:
				break;
		}

		// NO_WRAP keeps the Base64 on one line inside the JSON string.
		metaArr.put(Base64.encodeToString(aesKeyWithRSAEncrypt, Base64.NO_WRAP));

		// A NUL terminator is appended, and the text is encoded with the platform default charset,
		// which is UTF-8 on Android.
		byte b[] = (metaArr.toString()+ "\0").getBytes();
		return b;
	}

    /** Sends a request for the chat AES key to a user */
    public static void sendAesKeyRequest(long userId, long circleId, int groupType) {
        Logger.info("sendRequestAeskey", "targetId = " + userId + " circleId = " + circleId + " groupType = " + groupType);
        DtMessage dtMsg = new DtMessage();
        dtMsg.enumMsgType = 12;
        dtMsg.msgSubType = 35;

        dtMsg.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
        dtMsg.msgContentLen = 0;
        dtMsg.pUTF8_Content = null;

        dtMsg.pUTF8_Meta = buildKeyRequestMeta(userId, circleId, groupType);
        dtMsg.msgMetaLen = dtMsg.pUTF8_Meta.length;

        Jucore.getInstance().getMessageInstance().SendMsgToUser(userId, dtMsg, 768, true);

    }

    /**
     * This uses the same tags as buildEncryptedKeyMeta, keyed by circleId. The last element is the
     * sender's own public key string, and the result is NUL-terminated.
     */
    public static byte[] buildKeyRequestMeta(long userId, long circleId, int groupType) {
		UserProfile account = AppState.getInstance().getAccount();
		JSONArray metaArr = new JSONArray();
		switch (groupType) {
			case 2:
				metaArr.put("3_0_1");
				metaArr.put(circleId);
				metaArr.put(circleId);
				break;
			case 3:
				metaArr.put("3_0_0");
				metaArr.put(circleId);
				metaArr.put(circleId);
				break;
			case 1:
				metaArr.put("3_0_3");
				metaArr.put(account.userId);
				metaArr.put(circleId);
				break;
			case 0:
				metaArr.put("3_0_2");
				metaArr.put(account.userId);
				metaArr.put(0);
				break;
			default:
				break;
		}

		AesRsaCrypto aesRsaCrypto = new AesRsaCrypto();

        String myPublicKeyString = aesRsaCrypto.getMyPublicKeyString();
        metaArr.put(myPublicKeyString);

		byte b[] = (metaArr.toString()+ "\0").getBytes();
		return b;
	}


    // check chat aes key
    public void ensureChatKeyForUsers(long targetId, long circleId, int groupType, Context context, int timeOutSecond, long[] userId) {
        // This is the same as ensureChatKey, but the recipients are supplied by the caller instead
        // of looked up. A null array stores the key without sending it.
        AesRsaCrypto aesRsaCrypto = new AesRsaCrypto();
        boolean hasAESKEY = hasChatKey(targetId, circleId, groupType);

        if (!hasAESKEY) {
            String aesKey = aesRsaCrypto.getEncodedAesIv(targetId, circleId, groupType, context);
            if (groupType == 0) {
                aesRsaCrypto.addAesKeyFromBase64(targetId, circleId, groupType, aesKey, timeOutSecond, context);
            } else {
                aesRsaCrypto.addAesKeyFromBase64(targetId, targetId, groupType, aesKey, timeOutSecond, context);
            }
            if (userId == null) {
                return;
            }
            sendKeyToRecipients(aesRsaCrypto, targetId, aesKey, groupType, userId);
        }
    }
}
