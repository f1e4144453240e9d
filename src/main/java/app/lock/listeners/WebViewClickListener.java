/*
 * Click listener that opens the web view screen from the password settings screen with a single
 * extra.
 */
package app.lock.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.messages.WebViewActivity;
import ws.cysano.im.ui.others.SetPasswordsActivity;

public class WebViewClickListener implements View.OnClickListener {

	public final SetPasswordsActivity activity;

	public WebViewClickListener(SetPasswordsActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		final Intent intent = new Intent();
        // The type is passed as the string "5", not an integer, so the receiving screen must read
        // it as a string extra.
        intent.putExtra("type", "5");
        intent.setClass(activity, WebViewActivity.class);
        activity.startActivity(intent);
	}

}
