/*
 * Permission callback that opens its stored HistoryBean through
 * SearchContactFriendActivity.openHistory when onComplete fires; onCompleteFlagged ignores its
 * result and isGranted, so nothing opens on that path.
 */
package app.friends.listeners;

import app.perm.PermissionHelper;

import ws.cysano.im.telvivex.bean.HistoryBean;
import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class SearchHistoryCallback implements PermissionHelper.ResultCallback {

    public final SearchContactFriendActivity activity;
    public final HistoryBean bean;

    public SearchHistoryCallback(SearchContactFriendActivity activity, HistoryBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result is not inspected, so openHistory runs on every onComplete call.
        SearchContactFriendActivity.openHistory(activity, bean);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean isGranted) {

    }
}
