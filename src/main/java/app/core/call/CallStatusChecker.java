package app.core.call;

/**
 * Checks the state of a call for the chat screen, held by ChatListViewActivity.callStatusChecker; the screen uses no member of it.
 */
public class CallStatusChecker {
}
