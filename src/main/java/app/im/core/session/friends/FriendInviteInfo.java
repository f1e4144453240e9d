package app.im.core.session.friends;

import app.group.session.GroupState;

/**
 * The invitation a new user followed (inviter's user and kexin ids, invite, circle, pwID), read
 * from the saved headers to add the inviter as a friend; the record GroupManager.sendProfileUpdate
 * takes.
 */
public class FriendInviteInfo extends GroupState {
}
