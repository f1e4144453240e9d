package app.im.core.ui.friends;

import android.view.View;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

/**
 * Cancel of the upgrade dialog: the upgrade is declined; the dialog closes itself.
 */
public class UpgradeCancelListener implements View.OnClickListener {
	public final SearchContactFriendActivity activity;

	public UpgradeCancelListener(SearchContactFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// declining changes nothing, as on the friend screens
	}
}
