/*
 * Dismisses the dialog, then leaves through the activity's handleBackFor, the same exit path that
 * MatchUsedUpCancelListener uses. It then logs a cancel event for the friend-request-sent dialog.
 */
package app.match;

import android.content.DialogInterface;

import app.analytics.AnalyticsTracker;

import ws.cysano.im.ui.match.MatchFriendActivity;

public class MatchRequestCancelListener implements DialogInterface.OnClickListener {
    public final MatchFriendActivity activity;

    public MatchRequestCancelListener(MatchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MatchFriendActivity.handleBackFor(activity);
        AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_friend_request_sent_cancel");
    }
}
