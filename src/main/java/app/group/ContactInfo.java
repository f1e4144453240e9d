/*
 * Holds one circle member's stored fields and handles that member's avatar and display name.
 * uploadAvatar sends the image through ContactUtils and, when the returned id is positive, keeps
 * it in state and writes it to the member table keyed by kId. deleteAvatar removes the record,
 * resets state to 0 and writes that the same way. getDisplayName takes the friend list name first,
 * then the member table's non-empty displayName, else the id as text.
 */
package app.group;

import android.content.Context;

import app.countrycode.UploadRequest;
import app.core.AppState;
import app.telvivex.db.CircleMemberDao;
import app.telvivex.db.ContactUtils;
import app.util.DateTextUtil;

import ws.cysano.im.model.friends.Friend;

public class ContactInfo {

	public long circleId;
	public long userId;
	public long kId;
	/** The member's public (displayed) id, as the member tables store it. */
	public long publicUserId;
	public String displayName;
	public int type;
	public int state;
	public String nickname;
	public String email;
	public String phone;
	public String remark = "";
	public String note = "";
	public int flags;
	public int avatarVersion;

	public void uploadAvatar(byte[] contactAvatar, long circleId, Context context) {
		UploadRequest request = new UploadRequest(3, circleId, contactAvatar, avatarVersion);
		int avatarId = ContactUtils.sendUploadRequest(request, context);
		// Only a positive id counts as success; otherwise state and the stored flag stay
		// unchanged.
		if (avatarId > 0) {
			state = avatarId;
			CircleMemberDao.updateMemberFlag(avatarId, kId, context);
		}
	}

	public boolean deleteAvatar(int avatarId,Context context) {
		ContactUtils.deleteAvatarRecord(avatarId, context);
		state = 0;
		CircleMemberDao.updateMemberFlag(state, kId, context);
		return true;
	}

	public String getDisplayName(long userId,Context context) {
		// Fallback when no name is found: userId 42 yields "42".
		String name = ""+userId;
		Friend friend = AppState.getInstance().getFriends().findFriendByUserId(userId);
		if (friend != null) {
			name = friend.getName();
		} else {
			ContactInfo info = CircleMemberDao.getMemberByKId(userId, context);
			if (info != null && !DateTextUtil.isEmpty(info.displayName)) {
				name = info.displayName;
			}
		}
		return name;
	}

}
