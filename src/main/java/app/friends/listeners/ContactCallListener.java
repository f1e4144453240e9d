/*
 * Handles a tap on a contact's call action by choosing between a direct private call and a
 * number-picker screen, based on how many of the user's numbers are offered. Each intent is stored
 * through the search activity's pending-intent setter, and the getter reads it back for every
 * extra, so the activity keeps the intent that was last launched. With one number, the call screen
 * gets the selected history entry's alias and country code as the target and that number as the
 * local line. Otherwise the whole list goes to the selection screen, which replies through the
 * activity's result callback.
 */
package app.friends.listeners;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;

/**
 * Launches the call flow for a contact, either directly or through number selection.
 */
public class ContactCallListener implements View.OnClickListener {
    public final SearchContactFriendActivity activity;
    /**
     * Raw list whose elements are cast to PhoneBean; the multi-number branch also casts the list
     * itself to ArrayList.
     */
    public final List phoneList;

    public ContactCallListener(SearchContactFriendActivity activity, List phoneList) {
        this.activity = activity;
        this.phoneList = phoneList;
    }

    @Override
    public void onClick(View v) {
        // Only a size of exactly one skips the choice; zero or several numbers both take the
        // selection branch.
        if (phoneList.size() == 1) {
            SearchContactFriendActivity.setPendingIntent(activity, new Intent(activity, PrivateCallActivity.class));
            SearchContactFriendActivity.getPendingIntent(activity).putExtra("phoneNumber", SearchContactFriendActivity.getSelectedItem(activity).historyBean.alias);
            SearchContactFriendActivity.getPendingIntent(activity).putExtra("targetCountryCode", SearchContactFriendActivity.getSelectedItem(activity).historyBean.countryCode + "");
            SearchContactFriendActivity.getPendingIntent(activity).putExtra("localNumber", ((PhoneBean) phoneList.get(0)).phoneNumber);
            SearchContactFriendActivity.getPendingIntent(activity).putExtra("localCountryCode", ((PhoneBean) phoneList.get(0)).countryCode + "");
            activity.startActivity(SearchContactFriendActivity.getPendingIntent(activity));
        } else {
            SearchContactFriendActivity.setPendingIntent(activity, new Intent(activity, PrivatePhoneNumberSelectToUseActivity.class));
            SearchContactFriendActivity.getPendingIntent(activity).putExtra("title", "query_min");
            SearchContactFriendActivity.getPendingIntent(activity).putParcelableArrayListExtra("phone_list", (ArrayList) phoneList);
            // The activity's result handling must expect REQUEST_PRIVATE_CALL for the chosen number.
            activity.startActivityForResult(SearchContactFriendActivity.getPendingIntent(activity), activity.REQUEST_PRIVATE_CALL);
        }
    }
}
