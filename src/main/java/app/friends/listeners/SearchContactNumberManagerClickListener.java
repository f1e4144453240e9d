/*
 * OK handler of the used-up phones notice in SearchContactClickListener3, which opens the private
 * phone number manager. It stores the intent as the activity's pending intent before starting it
 * from that stored value.
 */
package app.friends.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public class SearchContactNumberManagerClickListener implements View.OnClickListener {
	public final SearchContactClickListener3 parent;

	public SearchContactNumberManagerClickListener(SearchContactClickListener3 parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		SearchContactFriendActivity.setPendingIntent(parent.activity,
				new Intent(parent.activity, PrivatePhoneNumberManagerActivity.class));
		parent.activity.startActivity(SearchContactFriendActivity.getPendingIntent(parent.activity));
	}
}
