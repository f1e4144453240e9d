/*
 * Opens account setup and finishes the lock-settings screen, so going back from setup does not
 * return to it.
 */
package app.ui.graphicalpsw;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.graphical_psw.SetLockActivity;
import ws.cysano.im.ui.my_account.SetupAccountActivity;

public class SetupAccountClickListener implements View.OnClickListener {
	public final SetLockActivity activity;

	public SetupAccountClickListener(SetLockActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, SetupAccountActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
