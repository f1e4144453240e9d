/*
 * Dialog choice handler for slideshow settings. It stores the picked transition key, saves the
 * settings, refreshes the views and removes dialog 3, so the dialog is rebuilt next time.
 */
package app.lock.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.others.SlideShowSettingsActivity;

public class SlideShowSpeedClickListener implements android.content.DialogInterface.OnClickListener {

	public final SlideShowSettingsActivity activity;

	public SlideShowSpeedClickListener(SlideShowSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int position) {
		// The position indexes the transition keys array, so the dialog's items must follow that
		// array's order.
		SlideShowSettingsActivity.getSettings(activity).transitionKey = SlideShowSettingsActivity.getTransitionKeys(activity)[position];
		SlideShowSettingsActivity.callSaveSettings(activity);
		SlideShowSettingsActivity.callRefreshViews(activity);
		activity.removeDialog(3);
	}

}
