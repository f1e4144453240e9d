/*
 * Runs the fragment's friend auto-add and then, when RemindCommentUtil says a reminder is due,
 * passes the unread missed-call and unread group-message flags to its reminder display.
 */
package app.friends.listeners;

import app.core.AppState;
import app.lock.listeners.RemindCommentUtil;
import app.telvivex.db.CallLogDao;
import app.telvivex.db.ChatGroupMessageTable;

import ws.cysano.im.ui.newfriends.FriendFragment;

public class RefreshFriendsRunnable implements Runnable {
    public final FriendFragment fragment;

    public RefreshFriendsRunnable(FriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FriendFragment.callAutoAddFriends(fragment);

        if (RemindCommentUtil.shouldRemindComment()) {
            RemindCommentUtil.showRemindCommentIfNeeded(CallLogDao.hasUnreadMissedCalls(fragment
                            .getActivity(), AppState.getInstance().getUserId()),
                    ChatGroupMessageTable.hasUnreadMessages(), fragment.getActivity());
        }
    }
}
