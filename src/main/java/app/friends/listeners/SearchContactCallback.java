/*
 * Permission result callback that runs the contact search for the query captured at construction.
 */
package app.friends.listeners;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class SearchContactCallback implements PermissionHelper.ResultCallback {

    public final SearchContactFriendActivity activity;
    public final String query;

    public SearchContactCallback(SearchContactFriendActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result object is not inspected; searchContacts runs whenever onComplete fires.
        activity.searchContacts(query);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flag) {

    }
}
