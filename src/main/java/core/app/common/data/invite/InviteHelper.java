package core.app.common.data.invite;

import android.content.Context;

import app.core.AppState;
import app.group.session.GroupState;
import app.telvivex.db.InviteRecorder;

/**
 * Records that a friend came through an invite link (InviteRecorder's invite table), so the
 * same invite is known to be used.
 */
public class InviteHelper {

	public static long saveInvite(long userId, long inviteId, Context context) {
		GroupState invite = new GroupState();
		invite.lastTime = userId;
		invite.startTime = inviteId;
		invite.count = AppState.getInstance().getUserId();
		return InviteRecorder.saveInvite(invite, context);
	}
}
