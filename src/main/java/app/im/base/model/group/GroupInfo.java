package app.im.base.model.group;

/**
 * The group of a group chat, held by ChatListViewActivity.groupInfo; the screen uses no member of it.
 */
public class GroupInfo {
}
