/*
 * Handles cancelling a match from a dialog. It dismisses the dialog, sets the activity's match
 * state to 1, restores the title from R.string.match_friend_who, refreshes the count views and
 * stops the loading animator. It then logs two analytics events for the cancelled blind box.
 */
package app.match;

import android.content.DialogInterface;

import app.analytics.AnalyticsTracker;

import ws.cysano.im.ui.match.MatchFriendActivity;
import ws.cysano.sentry.R;

public class MatchCancelClickListener implements DialogInterface.OnClickListener {
    public final MatchFriendActivity activity;

    public MatchCancelClickListener(MatchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MatchFriendActivity.setMatchState(activity, 1);
        MatchFriendActivity.getTitleText(activity).setText(activity.getString(R.string.match_friend_who));
        MatchFriendActivity.updateCountViewsFor(activity);
        MatchFriendActivity.stopLoadingAnimator(activity);
        AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_unopened_view");
        AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_cancel_match");
    }
}
