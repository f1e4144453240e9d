/*
 * Confirms a search result by accepting the friend when one was found, or otherwise sending an
 * automatic invite to the user id. Either way the matched-friend record for that user id is
 * deleted and the screen closes.
 */
package app.friend.listeners;

import android.view.View;

import app.group.session.AutoInviteSender;
import app.telvivex.db.MatchedFriendDao;

import ws.cysano.im.ui.friends.SearchResultActivity;

public class SearchResultSubmitListener implements View.OnClickListener {
    public final SearchResultActivity activity;

    public SearchResultSubmitListener(SearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (SearchResultActivity.getSearchedFriend(activity) != null) {
            SearchResultActivity.callAcceptFriend(activity);
        } else {
            AutoInviteSender.send(SearchResultActivity.getUserId(activity), activity);
        }
        // Runs on both branches, so the match record is removed whether the friend was accepted or
        // invited.
        MatchedFriendDao.deleteByFoundUserId(SearchResultActivity.getUserId(activity), activity);
        activity.finish();
    }
}
