/*
 * Click listener that opens the new-password screen from the password settings screen. The current
 * screen is not finished, so back returns to it.
 */
package app.lock.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.others.NewPasswordActivity;
import ws.cysano.im.ui.others.SetPasswordsActivity;

public class NewPasswordClickListener implements View.OnClickListener {

	public final SetPasswordsActivity activity;

	public NewPasswordClickListener(SetPasswordsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, NewPasswordActivity.class);
		activity.startActivity(intent);
	}

}
