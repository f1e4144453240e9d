package core.app.common.data.sync;

import android.content.Context;

import app.group.GroupManager;
import core.app.common.data.invite.InviteInfo;

/**
 * A circle invite link opened: the circle's owner gets this account's profile and key, asking
 * to join, as the friends page does for a pending circle invite.
 */
public class CircleInviteHandler {

	public static void handle(InviteInfo invite, Context context) {
		GroupManager.sendProfileUpdate(invite, context);
	}
}
