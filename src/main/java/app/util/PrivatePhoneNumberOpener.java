/*
 * Click listener that opens PrivatePhoneNumberManagerActivity from the stored context whenever any
 * view it is attached to is clicked.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public final class PrivatePhoneNumberOpener implements View.OnClickListener {
	public final Context context;

	public PrivatePhoneNumberOpener(Context context) {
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
