package app.im.core.ui.friends;

import android.view.View;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

/**
 * OK of the version-too-low dialog: gets the new version of the app.
 */
public class UpgradeConfirmListener implements View.OnClickListener {
	public final SearchContactFriendActivity activity;

	public UpgradeConfirmListener(SearchContactFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.downloadNewVersion();
	}
}
