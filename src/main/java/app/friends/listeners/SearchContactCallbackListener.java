/*
 * Relays a permission request's completion to the search screen. onComplete runs the search
 * handling with the name and flag captured at creation and ignores the result map, while the
 * flagged completion does nothing.
 */
package app.friends.listeners;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class SearchContactCallbackListener implements PermissionHelper.ResultCallback {

    public final SearchContactFriendActivity activity;
    public final String name;
    public final boolean flag;

    public SearchContactCallbackListener(SearchContactFriendActivity activity, String name, boolean flag) {
        this.activity = activity;
        this.name = name;
        this.flag = flag;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult resultMap) {
        SearchContactFriendActivity.handleSearchResult(activity, name, flag);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flagged) {
    }
}
