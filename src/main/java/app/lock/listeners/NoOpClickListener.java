/*
 * Swallows clicks on a security settings view: onClick does nothing, so the bound view takes the
 * tap without any action.
 */
package app.lock.listeners;

import android.view.View;

import ws.cysano.im.ui.others.SecuritySettingsActivity;

public class NoOpClickListener implements View.OnClickListener {

    public final SecuritySettingsActivity activity;

    public NoOpClickListener(SecuritySettingsActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
	}
}
