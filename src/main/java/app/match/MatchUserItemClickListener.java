/*
 * Turns a tap on a matched-user row into a friend request. It takes the user at the tapped
 * position from the activity's match bean and sends the request through AutoInviteSender with an
 * empty string argument. It then shows a success dialog with that user's display name.
 */
package app.match;

import android.view.View;
import android.widget.AdapterView;

import app.analytics.AnalyticsTracker;
import app.group.session.AutoInviteSender;

import ws.cysano.im.ui.match.MatchFriendActivity;
import ws.cysano.im.ui.match.MatchFriendBean;

public class MatchUserItemClickListener implements AdapterView.OnItemClickListener {
    public final MatchFriendActivity activity;

    public MatchUserItemClickListener(MatchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing happens unless both the match bean and its user list exist.
        if (MatchFriendActivity.getMatchBean(activity) != null && MatchFriendActivity.getMatchBean(activity).getUser() != null) {
            MatchFriendBean.UserBean item = MatchFriendActivity.getMatchBean(activity).getUser().get(position);
            // A null entry is skipped without any analytics event, request or dialog.
            if (item == null) {
                return;
            }

            AnalyticsTracker.logSimpleEvent("match_friend_ad", "blind_box_add_friend");

            AutoInviteSender.sendFriendRequest(item.getUserId(), activity, "", item.getDingtoneId());
            MatchFriendActivity.showSuccessDialogFor(activity, item.getDisplayName());
        }
    }
}
