/*
 * Broadcast receiver that congratulates the user when a friend accepts a request during the guide
 * flow. It acts only on the friend-agree action, and only while both guide layouts are visible and
 * the fragment is visible to the user. It logs an analytics event, then shows a non-cancelable
 * dialog naming the friend. The dialog's single confirm button sends the confirm broadcast through
 * FriendRequestClickListener.
 */
package app.call.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.analytics.GaReporter;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.call.CallHistoryManagerFragment;
import ws.cysano.sentry.R;

public class FriendAgreeReceiver extends BroadcastReceiver {
    public final CallHistoryManagerFragment fragment;

    public FriendAgreeReceiver(CallHistoryManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action_guide_page_receive_friend_agree_request".equals(intent.getAction())
                && fragment.noCallFriendLayout.getVisibility() == View.VISIBLE
                && fragment.guidePageFriendLayout.getVisibility() == View.VISIBLE
                && fragment.getUserVisibleHint()) { // 添加好友完成

            GaReporter.logEventIfNotNull(fragment.getActivity(), "Friends", "好友邀请等待—完成", null, 0L);

            Bundle bundle = intent.getExtras();
            // Reads the friend's label from the "name" extra and formats it into the
            // congratulation message.
            String mail = bundle.getString("name");
            CustomDialog dialog = new CustomDialog(fragment.getActivity());
            // Back cannot dismiss the dialog, so the confirm button is the way to close it.
            dialog.setCancelable(false);
            dialog.setTitle(R.string.Key_6518_congratulation);
            dialog.showMessage(fragment.getActivity().getString(R.string.Key_6519_friend_agree, mail));
            dialog.showSingleButton(R.string.password_confirm, new FriendRequestClickListener(this));
            dialog.show();
        }
    }
}
