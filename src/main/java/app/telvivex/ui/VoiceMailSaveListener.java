/*
 * Retry-button listener for the save-failure dialog: it shows the voice mail screen's progress
 * dialog if one exists and is not already visible, then runs the activity's settings save again.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.VoiceMailSetActivity;

/**
 * The listener to save the changed black and white data.
 * 
 */
public class VoiceMailSaveListener implements View.OnClickListener {
	public final BlackWhiteListFailureDialog owner;

	public VoiceMailSaveListener(BlackWhiteListFailureDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
        if (VoiceMailSetActivity.getProgressDialog(owner.activity) != null
                && !VoiceMailSetActivity.getProgressDialog(owner.activity).isShowing()) {
            VoiceMailSetActivity.getProgressDialog(owner.activity).show();
		}
        VoiceMailSetActivity.saveSettingsOf(owner.activity);
	}
}
