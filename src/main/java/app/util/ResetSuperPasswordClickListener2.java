/*
 * Click listener that opens ReSetSuperPasswordFirstActivity for a result, with request code 2, so
 * the held Activity gets the outcome in onActivityResult.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;

public final class ResetSuperPasswordClickListener2 implements
		View.OnClickListener {
	public final Activity context;

	public ResetSuperPasswordClickListener2(Activity context) {
		this.context = context;
	}

	/**
	 * reset super password.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context,
				ReSetSuperPasswordFirstActivity.class);
		// The "from" extra set to "resetpwd" tells the started screen which entry point opened it.
		intent.putExtra("from", "resetpwd");
		context.startActivityForResult(intent, 2);
	}
}
