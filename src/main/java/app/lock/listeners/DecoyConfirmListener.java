package app.lock.listeners;

import android.app.Activity;
import android.view.View;

import ws.cysano.im.ui.others.NewPasswordActivity;

/**
 * "Got it" of the warning shown once the decoy password is saved: the screen closes with the
 * decoy set.
 */
public class DecoyConfirmListener implements View.OnClickListener {

	public final NewPasswordActivity activity;

	public DecoyConfirmListener(NewPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
