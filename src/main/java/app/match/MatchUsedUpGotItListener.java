/*
 * Only dismisses the dialog and logs the daily used-up got-it event. It makes no call on the
 * activity, so the match screen stays as it is.
 */
package app.match;

import android.content.DialogInterface;

import app.analytics.AnalyticsTracker;

import ws.cysano.im.ui.match.MatchFriendActivity;

public class MatchUsedUpGotItListener implements DialogInterface.OnClickListener {
    public final MatchFriendActivity activity;

    public MatchUsedUpGotItListener(MatchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_match_used_up_daily_got_it");
    }
}
