/*
 * Click listener that starts PrivatePhoneNumberManagerActivity from the context it was built with
 * on every click; the clicked view is ignored.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public final class PrivatePhoneNumberLauncher implements View.OnClickListener {
	public final Context context;

	public PrivatePhoneNumberLauncher(Context context) {
		this.context = context;
	}

	/**
	 * open private number manager page.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, PrivatePhoneNumberManagerActivity.class);
		context.startActivity(intent);
	}

}
