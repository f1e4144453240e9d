package app.im.base.model;

/**
 * The chat user's settings, held by ChatListViewActivity.userConfig; the screen uses no member of it.
 */
public class UserConfig {
}
