/*
 * Broadcast receiver for the search-result screen that, on the profile download action, joins the
 * city, state and country extras into one slash-separated address and writes it to the view chosen
 * by where the screen was opened from.
 */
package app.friend.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import app.util.StringUtil;

import ws.cysano.im.ui.friends.SearchFriendActivity;
import ws.cysano.im.ui.friends.SearchResultActivity;

public class SearchResultLocationReceiver extends BroadcastReceiver {

    public final SearchResultActivity activity;

    public SearchResultLocationReceiver(SearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BroadcastActions.actionDownloadAddFriendProfile.equals(intent.getAction())) {
            String country = intent.getStringExtra("addressCountry");
            String state = intent.getStringExtra("addressState");
            String city = intent.getStringExtra("addressCity");

            // Each empty part is skipped: city "Lyon", an empty state and country "France" give
            // "Lyon/France".
            StringBuffer address = new StringBuffer();
            if (!StringUtil.isEmpty(city)) {
                address.append(city);
                address.append("/");
            }
            if (!StringUtil.isEmpty(state)) {
                address.append(state);
                address.append("/");
            }
            if (!StringUtil.isEmpty(country)) {
                address.append(country);
            }

            // The emptiness check runs before equals. From SearchFriendActivity the address goes
            // to the ID text view, from "matchedFriend" or "inviteFriend" it goes to the address
            // view, and any other origin sets nothing.
            if (!StringUtil.isEmpty(SearchResultActivity.getFrom(activity))) {
                if (SearchResultActivity.getFrom(activity).equals(SearchFriendActivity.class.getSimpleName())) {
                    SearchResultActivity.getIdTextView(activity).setText(address.toString());
                } else if (SearchResultActivity.getFrom(activity).equals("matchedFriend")
                        || SearchResultActivity.getFrom(activity).equals("inviteFriend")) {
                    SearchResultActivity.getAddressTextView(activity).setText(address.toString());
                }
            }
        }
    }
}
