package app.group.session;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import app.core.AppState;
import app.crypto.AesRsaCrypto;
import app.profile.UserProfile;
import kit.app.core.model.meta.FriendMetaBuilder;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;

/**
 * Sends a friend invite to a user: a command message (type 10, subtype 65) whose meta holds this
 * account's profile and public key, and whose content is the note typed with it. The answer comes
 * back as subtype 66 (accepted) or 67 (refused).
 */
public class AutoInviteSender {

	public static final int MSG_TYPE = 10;
	public static final int SUBTYPE_INVITE = 65;

	public static boolean send(long userId, Context context) {
		return invite(userId, 0, null);
	}

	/** An invite that answers the invite link inviteId. */
	public static boolean send(long userId, long inviteId, Context context) {
		return invite(userId, inviteId, null);
	}

	public static boolean sendInvite(long userId, Context context) {
		return invite(userId, 0, null);
	}

	public static boolean sendInvite(long userId, long inviteId, Context context) {
		return invite(userId, inviteId, null);
	}

	/** An invite with a note; publicId is the public id the user was found under. */
	public static boolean sendInvite(long userId, Context context, String text, long publicId) {
		return invite(userId, 0, text);
	}

	public static boolean sendInviteWithText(long userId, Context context, String text, long publicId) {
		return invite(userId, 0, text);
	}

	public static boolean sendFriendRequest(long userId, Context context, String text, long publicId) {
		return invite(userId, 0, text);
	}

	public static boolean sendAutoInvite(long userId, Context context) {
		return invite(userId, 0, null);
	}

	public static boolean sendAutoInvite(long userId, long inviteId, Context context) {
		return invite(userId, inviteId, null);
	}

	private static boolean invite(long userId, long inviteId, String text) {
		UserProfile account = AppState.getInstance().getAccount();
		if (account == null || userId == 0 || userId == account.userId) {
			return false;
		}
		FriendMetaBuilder meta = new FriendMetaBuilder();
		meta.setAccepted(false);
		meta.setPhone(account.phone);
		meta.setGender(account.gender);
		meta.setNickName(account.fullName);
		meta.setHeadImageUrl(account.headImageUrl);
		meta.setSignature(account.signature);
		meta.setPublicUserId(account.publicUserId);
		meta.setUserId(account.userId);
		meta.setValue(new AesRsaCrypto().getMyPublicKeyString());
		meta.setProtocolVersion("1_3_1");
		meta.setClientVersion("1_4_1");
		meta.setCapabilityVersion("1_5_0");
		meta.setStatus(0);
		meta.setInviteId(inviteId);

		DtMessage message = new DtMessage();
		message.enumMsgType = MSG_TYPE;
		message.msgSubType = SUBTYPE_INVITE;
		message.pUTF8_Meta = utf8(meta.buildMeta() + "\0");
		message.msgMetaLen = message.pUTF8_Meta.length;
		if (text != null && text.length() > 0) {
			message.pUTF8_Content = utf8(text + "\0");
			message.msgContentLen = message.pUTF8_Content.length;
		} else {
			message.pUTF8_Content = null;
			message.msgContentLen = 0;
		}
		message.msgId = Jucore.getInstance().getMessageInstance().AllocMessageID();
		return Jucore.getInstance().getMessageInstance().SendMsgToUser(userId, message, 768);
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}
}
