package app.core.contact;

import android.content.Context;

import app.core.AppState;
import app.profile.UserProfile;
import app.util.ActivityStateUtil;
import ws.cysano.im.model.friends.Friend;

/**
 * The name to show for a user id in a chat notice: the account's own name for the current user,
 * the friend's name for a friend, otherwise the id itself.
 */
public class FriendNameResolver {

	public String getName(long kexinId, Context context) {
		UserProfile account = AppState.getInstance().getAccount();
		if (account != null && account.userId == kexinId && account.fullName != null
				&& account.fullName.length() > 0) {
			return account.fullName;
		}
		Friend friend = ActivityStateUtil.findFriend(kexinId);
		if (friend != null) {
			String name = friend.getName();
			if (name != null && name.length() > 0) {
				return name;
			}
		}
		return String.valueOf(kexinId);
	}
}
