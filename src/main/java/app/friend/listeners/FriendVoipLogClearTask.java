/*
 * Runnable that clears the activity's call logs and reloads them. It then sends what 2 so
 * FriendVoipLogHandler refreshes the call history.
 */
package app.friend.listeners;

import ws.cysano.im.ui.friends.FriendVoipLogActivity;

public class FriendVoipLogClearTask implements Runnable {
    public final FriendVoipLogActivity activity;

    public FriendVoipLogClearTask(FriendVoipLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FriendVoipLogActivity.getCallLogs(activity).clear();
        FriendVoipLogActivity.getCallLogs(activity).reload(activity);
        // Sending a message rather than refreshing here makes the refresh run on the handler's
        // thread, after clear and reload have finished.
        FriendVoipLogActivity.getHandler(activity).sendEmptyMessage(2);
    }
}
