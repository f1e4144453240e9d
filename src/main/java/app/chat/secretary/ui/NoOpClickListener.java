/*
 * Click listener whose onClick does nothing, so a view that gets it takes clicks without any
 * action.
 */
package app.chat.secretary.ui;

import android.view.View;

import ws.cysano.im.ui.chat.secretary.SecretaryListViewActivity;

public class NoOpClickListener implements View.OnClickListener {
	public final SecretaryListViewActivity activity;

	public NoOpClickListener(SecretaryListViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

	}
}
