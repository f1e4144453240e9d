package app.client.mobile.core.circle;

import app.group.GroupManager;

/**
 * The circle (group) messages to the members and the core's group entries (GroupManager:
 * sendGroupStatus, sendGroupMembers, deleteFriend, ...) under the name the group list uses.
 */
public class GroupSyncManager extends GroupManager {
}
