/*
 * Holds one chat group's local row id, server circle id, creator, title, avatar and notification
 * preferences, and syncs them with the local store through GroupManager and CircleMemberDao.
 * Server member lists arrive as GroupContact vectors: updateContacts upserts them for a group
 * already in the app's shared group list, while addContacts only inserts, and both skip the
 * signed-in user. loadFromCursor fills the tone and alert fields, and buildNotificationData turns
 * them into a NotifySetting, also weighing whether the app is in the foreground. Avatar bytes are
 * written and decoded through CipherWrapper at avatarPath, and the path is also kept in the group
 * row.
 */
package app.group.session;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import java.util.Vector;

import app.core.AppState;
import k.a.a.h.crypto.CipherWrapper;
import app.settings.NotifySetting;
import app.profile.UserProfile;
import app.telvivex.db.CircleMemberDao;
import app.telvivex.db.GroupManager;
import app.telvivex.db.SettingPrefs;
import app.util.ActivityStateUtil;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Types.DataStructs.GroupContact;

public class ChatGroup2 {

	/**
	 * Local database row id; ChatGroupList indexes groups by this value, not by circleId.
	 */
	public long rowId;
	/**
	 * Server-side group id, used as the key for member rows, avatar updates and findByCircleId
	 * lookups.
	 */
	public long circleId;
	/**
	 * Creator user id; 0 or less counts as no owner in isMissingOwner, and ChatGroupList compares
	 * it with the signed-in user to choose between deleting and leaving a group.
	 */
	public long creatorId;
	public String title;
	public String name;
	public int groupType;
	public long updateTime;
	/**
	 * ChatGroupList.updateOrAddGroup stores its isAdmin argument here.
	 */
	public int sessionType;
	/**
	 * Set to 1 by updateOrAddGroup when creatorId is nonzero and differs from the signed-in user,
	 * otherwise 0; hasInvitedGroup checks it.
	 */
	public int sourceFlag;
	public String avatarPath;
	public int alertMessage = 0;
	/**
	 * Starts at 1 on a new object, but loadFromCursor sets 0 when its column is null, so a
	 * constructed group and a loaded one can differ.
	 */
	public int groupMsgTone = 1;
	/**
	 * The literal "default" means no custom tone; loadFromCursor may replace it with an empty
	 * string.
	 */
	public String toneName = "default";
	/**
	 * Nonzero means buildNotificationData passes toneName on; 0 sends a null tone name.
	 */
	public int customToneFlag = 0;
	/** The name's search key (its letters), set by the screens that search groups by name. */
	public String sortKey;
	/** Whether read receipts are sent in this group (NotificationSettings.setReadAlert). */
	public int sendReadAlert;
	/** The account (AppState.getUserId) a newly created group belongs to. */
	public int userId;


	/**
	 * Works on the group argument, not on this object. Each contact is matched by userID in the
	 * member rows of group.circleId: a match gets its public id and display name updated,
	 * otherwise a row is inserted. Returns false without writing when the group is not in the
	 * shared list or vContact is null; null entries and the signed-in user are skipped.
	 */
	public boolean updateContacts(ChatGroup2 group,
			Vector<GroupContact> vContact, int isAdmin, Context context) {

		ChatGroupList groups = AppState.getInstance().getFriendRelations();
		ChatGroup2 g = groups.findByCircleId(group.circleId);
		UserProfile user = AppState.getInstance().getAccount();
		long myUserId = user.userId;

		if (g == null || vContact == null) {
			return false;
		}

		for (GroupContact gt : vContact) {
			if (gt == null) {
				continue;
			}

			if (myUserId == gt.userID) {
				continue;
			}

			if (CircleMemberDao.findMember(group.circleId,
					gt.userID, context) != null) {
				CircleMemberDao.updateMemberNote(group.circleId,
						gt.publicUserId, gt.displayName, context);
			} else {
				CircleMemberDao.insertMember(group.circleId, gt.publicUserId,
						gt.userID, gt.displayName, context);
			}
		}

		return true;
	}

	/**
	 * Inserts each non-null contact other than the signed-in user into group.circleId without
	 * checking for an existing row, so repeating the call repeats the inserts. Returns false only
	 * when group or vContact is null.
	 */
	public boolean addContacts(ChatGroup2 group,
			Vector<GroupContact> vContact, int isAdmin, Context context) {
		if (group == null || vContact == null) {
			return false;
		}

		UserProfile user = AppState.getInstance().getAccount();
		long myUserId = user.userId;

		for (GroupContact gt : vContact) {
			if (gt == null) {
				continue;
			}

			if (myUserId == gt.userID) {
				continue;
			}

			CircleMemberDao.insertMember(group.circleId, gt.publicUserId,
					gt.userID, gt.displayName, context);
		}

		return true;
	}

	public ChatGroup2(long rowId, long circleId, long adminId, String title, int sourceFlag, String avatarPath, long updateTime) {
		this.rowId = rowId;
		this.circleId = circleId;
		this.creatorId = adminId;
		this.title = title;
		this.sourceFlag = sourceFlag;
		this.avatarPath = avatarPath;
		this.updateTime = updateTime;
	}

	public ChatGroup2(long rowId, long circleId, long adminId, String title, int sourceFlag, String avatarPath) {
		this.rowId = rowId;
		this.circleId = circleId;
		this.creatorId = adminId;
		this.title = title;
		this.sourceFlag = sourceFlag;
		this.avatarPath = avatarPath;

	}

	/**
	 * Leaves rowId at 0.
	 */
	public ChatGroup2(long circleId, long adminId, String title, int sourceFlag, String avatarPath, long updateTime, int sessionType) {
		this.sessionType = sessionType;
		this.circleId = circleId;
		this.creatorId = adminId;
		this.title = title;
		this.sourceFlag = sourceFlag;
		this.avatarPath = avatarPath;
		this.updateTime = updateTime;
	}

	public ChatGroup2(long rowId, String title) {
		this.rowId = rowId;
		this.title = title;
	}

	/**
	 * Reads the stored group for the given id instead of using this instance; true when no row is
	 * found or its creatorId is 0 or negative.
	 */
	public boolean isMissingOwner(long neededRowId, Context context) {
		ChatGroup2 g = GroupManager.getGroup(neededRowId, context);
		if (g == null) {
			return true;
		}

		if (g.creatorId <= 0) {
			return true;
		}

		return false;
	}

	/**
	 * Null bytes or an empty path skip the write; otherwise the bytes go through CipherWrapper and
	 * the path is recorded here and in the row. Returns true in every case, including a skipped
	 * write or a caught exception.
	 */
	public boolean setAvatar(byte[] bytes, String avatarPath, Context context) {
		try {
			if ((bytes == null) || (DateTextUtil.isEmpty(avatarPath))) {
				return true;
			}

			CipherWrapper crypto = new CipherWrapper();
			crypto.saveBytes(bytes, avatarPath);
			setAvatarPath(avatarPath, context);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * The stored row is found by circleId, so circleId must be set before calling.
	 */
	public final void setAvatarPath(String avatarPath, Context context) {
		this.avatarPath = avatarPath;
		GroupManager.updateGroupAvatar(circleId, avatarPath, context);
	}

	/**
	 * Passes 0 for both numeric arguments of decodeBitmap; returns null when no path is set.
	 */
	public Bitmap loadAvatar() {
		Bitmap bm = null;
		if (DateTextUtil.isEmpty(this.avatarPath) == false) {
			CipherWrapper crypto = new CipherWrapper();
			return crypto.decodeBitmap(this.avatarPath, 0, 0);
		}

		return bm;
	}

	public ChatGroup2() {
	}

	/**
	 * Reads only the notification columns data4 to data7 from the current row; identity fields are
	 * left as they are. Numeric columns hold text parsed with Integer.parseInt, so a non-numeric
	 * value throws NumberFormatException. Returns false only for a null cursor.
	 */
	public boolean loadFromCursor(Cursor cursor) {
		if (cursor == null) {
			return false;
		}

		String toneNa = cursor.getString(cursor.getColumnIndex("data6"));
		if (toneNa != null) {
			this.toneName = toneNa;
		} else {
			this.toneName = "default";
		}
		String msgTone = cursor.getString(cursor.getColumnIndex("data5"));
		if (msgTone != null) {
			this.groupMsgTone = Integer.parseInt(msgTone);
		} else {
			this.groupMsgTone = 0;
		}
		String msgNotify = cursor.getString(cursor.getColumnIndex("data4"));
		if (msgNotify != null) {
			this.alertMessage = Integer.parseInt(msgNotify);
		} else {
			this.alertMessage = 0;
		}

		// Without a stored flag it is inferred from the tone name: toneName "chime" gives
		// customToneFlag 1, while "default" (also what a null data6 becomes) gives 0 and clears
		// toneName to "".
		String customTone = cursor.getString(cursor.getColumnIndex("data7"));
		if (customTone != null) {
			this.customToneFlag = Integer.parseInt(customTone);
		} else {

			if ((this.toneName != null) && (!this.toneName.equals("default"))) {
				this.customToneFlag = 1;
			} else {
				this.toneName = "";
				this.customToneFlag = 0;
			}

		}
		return true;
	}

	public boolean save(Context context) {
		return GroupManager.saveGroup(this, context);
	}

	/**
	 * The tone name is passed only when customToneFlag is nonzero. In the foreground groupMsgTone
	 * is copied only if the in-app group sound preference is on, otherwise 0; in the background it
	 * is always copied. Example: groupMsgTone 1 with the app open and the preference off yields 0,
	 * while the same group in the background yields 1.
	 */
	public NotifySetting buildNotificationData()
	{
		NotifySetting data = new NotifySetting();

		Context ctx = AppState.getInstance().getContext();
		if (customToneFlag == 0) {
			data.toneName = null;
		} else {
			data.toneName = this.toneName;
		}
		data.alertMessage = this.alertMessage;
		
        // 在前台
		if (ActivityStateUtil.isAppForeground(ctx)) {
            if (SettingPrefs.getBoolean2("notification_settings_in_app_group_sound",
            		ctx)) {
                data.groupMsgTone = this.groupMsgTone;
                if(data.groupMsgTone == 0){
                	 data.groupMsgTone = 0;
                }
            } else {
            	data.groupMsgTone = 0;
            }
            
        // 在后台
        } else {
            data.groupMsgTone = this.groupMsgTone;
        }

		// Logs this object's fields, not the adjusted values placed in data.
		Logger.debug("cicle NotificationData",
						"circleId=" + this.circleId
										+ " alertGroupMessage="
										+ (this.toneName)
										+ " alertGroupMsgNotification = "
										+ (this.alertMessage)
										+ " groupMsgTone = "
										+ this.groupMsgTone);

		return data;
	}
}
