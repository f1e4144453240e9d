/*
 * Dismisses the used-up dialog, leaves through the activity's handleBackFor and logs the used-up
 * cancel event. Dismissal comes first, so the dialog is closed whatever that call does to the
 * activity.
 */
package app.match;

import android.content.DialogInterface;

import app.analytics.AnalyticsTracker;

import ws.cysano.im.ui.match.MatchFriendActivity;

public class MatchUsedUpCancelListener implements DialogInterface.OnClickListener {
    public final MatchFriendActivity activity;

    public MatchUsedUpCancelListener(MatchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MatchFriendActivity.handleBackFor(activity);
        AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_match_used_up_cancel");

    }
}
