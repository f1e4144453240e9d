package core.app.common.data.invite;

import app.group.session.GroupState;

/**
 * A circle invite read from an invite link (GroupState): lastTime the inviter's userId,
 * sessionId the inviter's kID, startTime the invite id, endTime the circle id, count the pw id.
 */
public class InviteInfo extends GroupState {
}
