/*
 * Dialog choice handler for slideshow settings. It stores the picked duration, saves the settings,
 * refreshes the views and removes dialog 2, so the dialog is rebuilt the next time it is shown.
 */
package app.lock.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.others.SlideShowSettingsActivity;

public class SlideShowEffectClickListener implements android.content.DialogInterface.OnClickListener {

	public final SlideShowSettingsActivity activity;

	public SlideShowEffectClickListener(SlideShowSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int position) {
		// The chosen position indexes the durations array, so the dialog's items must follow that
		// array's order.
		SlideShowSettingsActivity.getSettings(activity).durationIndex = SlideShowSettingsActivity.getDurations(activity)[position];
		SlideShowSettingsActivity.callSaveSettings(activity);
		SlideShowSettingsActivity.callRefreshViews(activity);
		activity.removeDialog(2);
	}

}
