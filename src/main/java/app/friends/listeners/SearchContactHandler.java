/*
 * Handler for the search activity that reacts only to message 2. It stores msg.obj as the
 * activity's cookie, records it with CookieStore.store under the user name "super", and persists
 * it too when the app settings have writeEnabled set.
 */
package app.friends.listeners;

import android.os.Handler;
import android.os.Message;

import app.util.CookieStore;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class SearchContactHandler extends Handler {
    public final SearchContactFriendActivity activity;

    public SearchContactHandler(SearchContactFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            // msg.obj must be a String or null; any other type throws ClassCastException in this
            // cast.
            SearchContactFriendActivity.setCookie(activity, (String) msg.obj);
            String mCookie = SearchContactFriendActivity.getCookie(activity);
            String usr = "super";
            CookieStore.store(false, mCookie, usr, activity, SearchContactFriendActivity.getCookieData(activity));

            // persist runs after store and reads the cookie back from the activity, so both calls
            // see the value just set.
            if (SearchContactFriendActivity.getAppState(activity).getSettings().writeEnabled) {
                CookieStore.persist(activity, SearchContactFriendActivity.getCookie(activity), SearchContactFriendActivity.getCookieData(activity));
            }
        }
    }
}
