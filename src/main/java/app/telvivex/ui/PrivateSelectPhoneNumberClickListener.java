/*
 * Click listener that asks the select-number screen to post a refresh of its number list, ignoring
 * which view was clicked.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;

public class PrivateSelectPhoneNumberClickListener implements View.OnClickListener {

	public final PrivateSelectPhoneNumberActivity activity;

	public PrivateSelectPhoneNumberClickListener(PrivateSelectPhoneNumberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PrivateSelectPhoneNumberActivity.callPostRefreshList(activity);
	}
}
