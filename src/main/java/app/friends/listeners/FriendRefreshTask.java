/*
 * Runnable that refreshes FriendActivity's alert info and, when RemindCommentUtil.shouldRemind
 * returns true, refreshes reminder alerts based on whether the user has unread missed calls and
 * unread group messages.
 */
package app.friends.listeners;

import app.lock.listeners.RemindCommentUtil;
import app.telvivex.db.CallLogDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.core.AppState;

import ws.cysano.im.ui.newfriends.FriendActivity;

public class FriendRefreshTask implements Runnable {

    public final FriendActivity activity;

    public FriendRefreshTask(FriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This refresh runs whether or not reminders are due.
        FriendActivity.refreshAlertInfo(activity);
        if (RemindCommentUtil.shouldRemind()) {
            RemindCommentUtil.refreshAlerts(CallLogDao.hasUnreadMissedCalls(activity, AppState.getInstance().getUserId()), ChatGroupMessageTable.hasUnreadMessages(), activity);
        }
    }

}
