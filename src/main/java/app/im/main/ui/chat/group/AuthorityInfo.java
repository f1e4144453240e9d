package app.im.main.ui.chat.group;

import android.content.Context;

import app.util.ActivityStateUtil;
import ws.cysano.im.model.friends.Friend;

/**
 * The authority (account) a sender is kept under, and how it relates to the current user
 * (ActivityStateUtil.getAuthorityLevel).
 */
public class AuthorityInfo {
	/** -1 when the sender is no friend. */
	public int authorityId = -1;
	public int accessType = -1;

	public void load(long userId, Context context) {
		Friend friend = ActivityStateUtil.findFriend(userId);
		if (friend == null) {
			authorityId = -1;
			accessType = -1;
			return;
		}
		authorityId = friend.authorityId;
		accessType = ActivityStateUtil.getAuthorityLevel(friend);
	}
}
