/*
 * Dismisses the dialog and logs a continue-match event. Unlike MatchContinueClickListener, it
 * makes no call on the activity, so the match state is left as it was.
 */
package app.match;

import android.content.DialogInterface;

import app.analytics.AnalyticsTracker;

import ws.cysano.im.ui.match.MatchFriendActivity;

public class MatchKeepSearchingListener implements DialogInterface.OnClickListener {
    public final MatchFriendActivity activity;

    public MatchKeepSearchingListener(MatchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_continue_match");
    }
}
