/*
 * Reacts to a friend-agree broadcast only while the fragment's header right layout is visible.
 * When the fragment is visible to the user, it logs an analytics event and shows a dialog naming
 * the new friend, whose button does the cleanup. Otherwise it does that cleanup at once by posting
 * message 510 and hiding the request layout.
 */
package app.friends.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.ui.dialog2.CustomDialog;
import app.analytics.GaReporter;

import ws.cysano.im.ui.newfriends.FriendFragment;
import ws.cysano.sentry.R;

public class FriendAgreeReceiver extends BroadcastReceiver {
    public final FriendFragment fragment;

    public FriendAgreeReceiver(FriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action_guide_page_receive_friend_agree_request".equals(intent.getAction())
                && FriendFragment.getHeaderRightLayout(fragment).getVisibility() == View.VISIBLE) {
            // If host fragment is visible to user, pop up a dialog with 'ok' button.
            // If not, fire the msg to the handler
            if (fragment.getUserVisibleHint()) {
                GaReporter.logEventIfNotNull(fragment.getActivity(), "Friends", "好友邀请等待—完成", null, 0L);
                Bundle bundle = intent.getExtras();
                // The name is read from the intent extras and inserted into the congratulation
                // message.
                String userName = bundle.getString("name");
                CustomDialog customDialog = new CustomDialog(fragment.getActivity());
                // Cancel is disabled, so the dialog is closed through its button, whose listener
                // posts 510 and hides the request layout.
                customDialog.setCancelable(false);
                customDialog.setTitle(R.string.Key_6518_congratulation);
                customDialog.showMessage(fragment.getActivity().getString(R.string.Key_6519_friend_agree, userName));
                customDialog.showSingleButton(R.string.password_confirm, new AgreeDismissClickListener(this));
                customDialog.show();

            } else {
                if (FriendFragment.getHandler(fragment) != null) {
                    FriendFragment.getHandler(fragment).sendEmptyMessage(510);
                }
                FriendFragment.callToggleRequestLayout(fragment, false);
            }
        }
    }
}
