/*
 * Opens private messaging with the contact selected on the search screen, using one of the user's
 * own numbers as the sending line. With a single number, the chat opens at once from the selected
 * entry's alias, that number and its display name. Otherwise a selection screen gets the full
 * list, the contact's alias and name, and a fixed "from" marker. Unlike the call flow, it is
 * started without waiting for a result.
 */
package app.friends.listeners;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.util.PhoneCallUtil;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;

/**
 * Launches private messaging for a contact, directly or via number selection.
 */
public class ContactMessageListener implements View.OnClickListener {
    public final SearchContactFriendActivity activity;
    public final List phoneList;

    public ContactMessageListener(SearchContactFriendActivity activity, List phoneList) {
        this.activity = activity;
        this.phoneList = phoneList;
    }

    @Override
    public void onClick(View v) {
        // An empty list also falls to the selection branch, since only a size of exactly one opens
        // the chat directly.
        if (phoneList.size() == 1) {
            PhoneCallUtil.openVirtualChatWithName(activity, SearchContactFriendActivity.getSelectedItem(activity).historyBean.alias, ((PhoneBean) phoneList.get(0)).phoneNumber, SearchContactFriendActivity.getSelectedItem(activity).historyBean.displayName);
        } else {
            SearchContactFriendActivity.setPendingIntent(activity, new Intent(activity, PrivatePhoneNumberSelectToUseActivity.class));
            SearchContactFriendActivity.getPendingIntent(activity).putExtra("title", "query_text");
            SearchContactFriendActivity.getPendingIntent(activity).putExtra("phone_number", SearchContactFriendActivity.getSelectedItem(activity).historyBean.alias);
            SearchContactFriendActivity.getPendingIntent(activity).putExtra("friendName", SearchContactFriendActivity.getSelectedItem(activity).historyBean.displayName);
            SearchContactFriendActivity.getPendingIntent(activity).putExtra("from", "friendActivity");
            SearchContactFriendActivity.getPendingIntent(activity).putParcelableArrayListExtra("phone_list", (ArrayList) phoneList);
            activity.startActivity(SearchContactFriendActivity.getPendingIntent(activity));
        }
    }
}
