/*
 * Broadcast receiver that reacts only to the guide-page friend-agree action, and only while the
 * activity's guide view is visible. It logs an analytics event through GaReporter, then shows a
 * non-cancelable dialog naming the friend, whose single button is handled by
 * AgreeDialogOkListener.
 */
package app.friends.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.analytics.GaReporter;
import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.newfriends.FriendActivity;
import ws.cysano.sentry.R;

public class FriendAgreeReceiver2 extends BroadcastReceiver {

    /**
     * Category and action labels passed to GaReporter.logEventIfNotNull for the completion event.
     */
    private static final String GA_ACTIVITY = "Friends";
    private static final String GA_ACTION = "好友邀请等待—完成";
    /**
     * AgreeDialogOkListener reads this field through its owner reference to reach the activity's
     * handler and guide flag.
     */
    public final FriendActivity activity;

    public FriendAgreeReceiver2(FriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action_guide_page_receive_friend_agree_request".equals(action)) {
            if (FriendActivity.getGuideView(activity).getVisibility() == View.VISIBLE) {
                GaReporter.logEventIfNotNull(activity, GA_ACTIVITY, GA_ACTION, null, 0L);

                // getExtras() is dereferenced directly, so a matching broadcast with no extras
                // throws NullPointerException here; the name extra is formatted into the dialog
                // message.
                String nickName = intent.getExtras().getString("name");
                CustomDialog dialog = new CustomDialog(activity);
                // With cancelling turned off, the single button is the dialog's way out, and it
                // runs AgreeDialogOkListener.
                dialog.setCancelable(false);
                dialog.setTitle(R.string.Key_6518_congratulation);
                dialog.showMessage(activity.getString(R.string.Key_6519_friend_agree, nickName));
                dialog.showSingleButton(R.string.password_confirm, new AgreeDialogOkListener(this));
                dialog.show();
            }
        }
    }
}
