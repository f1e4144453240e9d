/*
 * Reacts only to the guide-page friend-agree broadcast, and only while both the no-call friend
 * layout and the second friend guide view are visible; each unmet condition returns early. When
 * all of them pass, it logs an analytics event and shows a dialog that names the friend. The
 * dialog's single confirm button is a FriendAgreeClickListener, which sends the confirmation
 * broadcast back out.
 */
package app.call.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.analytics.GaReporter;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.call.CallHistoryManagerActivity;
import ws.cysano.sentry.R;

/**
 * Logs an event and shows a congratulation dialog when a friend accepts,
 * while both guide views are visible.
 */
public class FriendAgreeReceiver2 extends BroadcastReceiver {

    public final CallHistoryManagerActivity activity;

    public FriendAgreeReceiver2(CallHistoryManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"action_guide_page_receive_friend_agree_request".equals(intent.getAction())) {
            return;
        }
        if (activity.noCallFriendLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!(activity.guidePageFriend2.getVisibility() == View.VISIBLE)) {
            return;
        }
        GaReporter.logEventIfNotNull(activity, "Friends", "好友邀请等待—完成", null, 0L);
        String name = intent.getExtras().getString("name");
        CustomDialog dialog = new CustomDialog(activity);
        // Not cancelable, so the back key or an outside tap does not dismiss the dialog.
        dialog.setCancelable(false);
        dialog.setTitle(R.string.Key_6518_congratulation);
        dialog.showMessage(activity.getString(R.string.Key_6519_friend_agree, name));
        dialog.showSingleButton(R.string.password_confirm, new FriendAgreeClickListener(this));
        dialog.show();
    }
}
