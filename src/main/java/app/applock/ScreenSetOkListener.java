/*
 * Confirm button on the lock-screen setup. It saves the chosen screen type for the locked package,
 * shows a confirmation toast, and closes with a result.
 */
package app.applock;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import ws.cysano.im.ui.applockmanager.AppLockScreenActivity;
import ws.cysano.sentry.R;

public class ScreenSetOkListener implements View.OnClickListener{
	public final AppLockScreenActivity activity;

	public ScreenSetOkListener(AppLockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppLockScreenActivity.saveLockDataFor(activity, AppLockScreenActivity.getLockedPackage(activity),
				activity.screenType);
		Toast
				.makeText(activity, activity.getString(R.string.applock_screen_setok), Toast.LENGTH_SHORT)
				.show();
		Intent data = new Intent();
		// The result code is 1 with an empty Intent, so the caller receives no extras, only the
		// code.
		activity.setResult(1, data);
		activity.finish();
	}
}
