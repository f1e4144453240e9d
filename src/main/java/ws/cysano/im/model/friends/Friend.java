package ws.cysano.im.model.friends;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;

import app.core.callback.LocalCrypto;
import app.settings.NotifySetting;
import app.telvivex.db.ContactUtils;
import app.telvivex.db.FriendDbHelper;
import app.telvivex.db.FriendStore;
import app.util.Logger;

import ws.cysano.im.telvivex.bean.HistoryBean;

/**
 * A friend of the signed-in account as the app keeps it: identity, the name the user gave, photo,
 * unread counters and the per-friend notification settings. Friends sort by sortKey.
 */
public class Friend implements Serializable, Comparable<Friend> {

	private static final long serialVersionUID = 1L;

	public int id;
	/** Server user id. */
	public long userId;
	/** Public (displayed) id. */
	public long kID;
	public long publicUserID;
	/** The account (authority) the friend belongs to. */
	public int authorityId;
	public int type;
	public int flag;
	public int profileVersionCode;
	public String nickName = "";
	/** The name the user gave the friend; wins over nickName. */
	public String reserveName = "";
	public String displayName;
	public String sortKey = "";
	public String number = "";
	public String publicKey;
	public String additionalMsg;
	public long phoId;
	public long contactsId;
	public boolean isHidden;
	public boolean isInviteFriend;
	/** 1 until the user has looked at a newly added friend. */
	public int isNew;
	public int unReadMsg;
	/** Calls the user has not seen. */
	public int unConCall;
	public transient HistoryBean historyBean;

	// Notification settings: 0 follows quiet mode, 1 always, 2 never (NotificationSettings);
	// custom texts with their "custom" choice, ringtones.
	public int msgOn;
	public int incomeCallOn;
	public int msgRingOn = 1;
	public String incomeRing;
	public int sendReadAlert = 1;
	public String msgAlert;
	public int msgChoice;
	public String incomeCall;
	public int incomeChoice;
	public String missedCall;
	public int missedChoice;

	/** The friend in the list with this user id, or null. */
	public static Friend getMatchedFriendByUserId(java.util.List<Friend> friends, long userId) {
		if (friends != null) {
			for (Friend friend : friends) {
				if (friend != null && friend.userId == userId) {
					return friend;
				}
			}
		}
		return null;
	}

	public String getName() {
		if (reserveName != null && reserveName.length() > 0) {
			return reserveName;
		}
		return nickName == null ? "" : nickName;
	}

	@Override
	public int compareTo(Friend other) {
		String a = sortKey == null ? "" : sortKey;
		String b = other.sortKey == null ? "" : other.sortKey;
		return a.compareToIgnoreCase(b);
	}

	/** The same friend: the same user of the same account (the downloaded list is matched so). */
	@Override
	public boolean equals(Object o) {
		return o instanceof Friend && ((Friend) o).userId == userId && ((Friend) o).authorityId == authorityId;
	}

	@Override
	public int hashCode() {
		return (int) (userId ^ (userId >>> 32)) * 31 + authorityId;
	}

	public void printInfo() {
		Logger.info("Friend", "userId:" + userId + " kID:" + kID + " nickName:" + nickName
				+ " reserveName:" + reserveName + " authorityId:" + authorityId + " phoId:" + phoId
				+ " unReadMsg:" + unReadMsg + " unConCall:" + unConCall);
	}

	/** Adds the friend to the friend table. */
	public void writeDb(Context context) {
		FriendStore.saveFriend(this, context);
	}

	/** Writes the friend's changed fields back; rows are keyed by kID. */
	public void updateDb(Context context) {
		FriendDbHelper.updateFriend(String.valueOf(kID), this, context);
	}

	/** Removes the friend's row; rows are keyed by kID. */
	public void deleteDb(Context context) {
		FriendStore.deleteFriend(kID, context);
	}

	/** The decrypted photo, or null when the friend has none. */
	public byte[] getPhoto(Context context) {
		if (phoId == 0) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = ContactUtils.queryContacts(new String[]{"data", "authorityId"}, "id = ?",
					new String[]{String.valueOf(phoId)}, context);
			if (cursor != null && cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
				int authority = cursor.getInt(cursor.getColumnIndex("authorityId"));
				return new LocalCrypto().decryptBytesWithId(data, authority);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * The friend's notification settings. A text whose choice is 0 (not custom) is left null, so
	 * the caller falls back to the default text.
	 */
	public NotifySetting getNotification() {
		NotifySetting setting = new NotifySetting();
		setting.alertText = msgChoice != 0 ? msgAlert : null;
		setting.messageText = setting.alertText;
		setting.soundId = msgRingOn;
		setting.ringtone = incomeRing;
		setting.callContent = incomeChoice != 0 ? incomeCall : null;
		setting.missedCallContent = missedChoice != 0 ? missedCall : null;
		setting.missedAlertText = setting.missedCallContent;
		return setting;
	}
}
