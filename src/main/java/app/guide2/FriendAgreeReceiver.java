/*
 * Handles only the action_guide_page_receive_friend_agree_request broadcast. For it, the receiver
 * logs an analytics event and shows a congratulation dialog naming the friend from the "name"
 * extra. The dialog cannot be dismissed by back or an outside touch. Its single button runs
 * BackClickListener, which broadcasts and finishes the activity.
 */
package app.guide2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.analytics.GaReporter;
import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.guide_page.GuidePageFriendRequestActivity;
import ws.cysano.sentry.R;

public class FriendAgreeReceiver extends BroadcastReceiver {

    public final GuidePageFriendRequestActivity activity;

    public FriendAgreeReceiver(GuidePageFriendRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action_guide_page_receive_friend_agree_request".equals(intent.getAction())) {
            GaReporter.logEventIfNotNull(activity, "Friends", "\u597d\u53cb\u9080\u8bf7\u7b49\u5f85\u2014\u5b8c\u6210", null, 0L);
            // The sender must attach extras, since getExtras returns null when there are none and
            // getString would then throw.
            Bundle bundle = intent.getExtras();
            String friendName = bundle.getString("name");
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setCancelable(false);
            dialog.setTitle(R.string.Key_6518_congratulation);
            dialog.showMessage(activity.getString(R.string.Key_6519_friend_agree, friendName));
            dialog.showSingleButton(R.string.password_confirm, new BackClickListener(this));
            dialog.show();
        }
    }
}
