/*
 * Dismisses the dialog, logs a continue-match event and then asks the activity at once to request
 * another match, passing true to tryRequestMatchFor.
 */
package app.match;

import android.content.DialogInterface;

import app.analytics.AnalyticsTracker;

import ws.cysano.im.ui.match.MatchFriendActivity;

public class MatchContinueClickListener implements DialogInterface.OnClickListener {
    public final MatchFriendActivity activity;

    public MatchContinueClickListener(MatchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_friend_request_sent_continue_match");
        MatchFriendActivity.tryRequestMatchFor(activity, true);
    }
}
