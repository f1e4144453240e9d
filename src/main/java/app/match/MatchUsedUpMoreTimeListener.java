/*
 * Dismisses the used-up dialog, logs a request for more match time and opens the activity's ad
 * dialog through showAdDialogFor, with both flags true.
 */
package app.match;

import android.content.DialogInterface;

import app.analytics.AnalyticsTracker;

import ws.cysano.im.ui.match.MatchFriendActivity;

public class MatchUsedUpMoreTimeListener implements DialogInterface.OnClickListener {
    public final MatchFriendActivity activity;
    public final boolean cancelMatch;

    public MatchUsedUpMoreTimeListener(MatchFriendActivity activity, boolean cancelMatch) {
        this.activity = activity;
        this.cancelMatch = cancelMatch;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_match_used_up_get_more_match_time");
        MatchFriendActivity.showAdDialogFor(activity, true, true);
        // cancelMatch, fixed at construction, decides whether the activity also goes back through
        // handleBackFor once the ad dialog has been requested.
        if (cancelMatch) {
            MatchFriendActivity.handleBackFor(activity);
        }
    }
}
