/*
 * Click listener that starts SetSuperPasswordAlertActivity for a result with request code 1; the
 * held Activity receives the outcome in onActivityResult, and the clicked view is unused.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.my_account.SetSuperPasswordAlertActivity;

public final class SetSuperPasswordAlertClickListener implements View.OnClickListener {
	public final Activity context;

	public SetSuperPasswordAlertClickListener(Activity context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, SetSuperPasswordAlertActivity.class);
		context.startActivityForResult(intent, 1);
	}
}
