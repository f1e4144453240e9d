/*
 * Receiver bound to the gift phone-number alert activity that maps four gift-trial actions onto
 * it: both error actions close the activity, one first showing a two-line toast; the success
 * action reveals its success state; and the show-close-button action swaps which of two views is
 * visible.
 */
package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import ws.cysano.im.ui.telvivex.GiftPhoneNumberAlertActivity;
import ws.cysano.sentry.R;

public class GiftAlertReceiver extends BroadcastReceiver{

	public final GiftPhoneNumberAlertActivity activity;

	public GiftAlertReceiver(GiftPhoneNumberAlertActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("ws.cysano.im.model.constant.GIFT_TRIAL_ERROR".equals(action)) {
			// Two string resources are joined with a newline so both messages appear in one toast
			// before the activity finishes.
			Toast.makeText(activity, activity.getString(R.string.Key_7014) + "\n" + activity.getString(R.string.Key_7015), Toast.LENGTH_SHORT).show();
			activity.finish();
		}else if ("ws.cysano.im.model.constant.GIFT_TRIAL_ERROR_NO_TIP".equals(action)) {
			activity.finish();
		}else if ("ws.cysano.im.model.constant.GIFT_TRIAL_TRIAL_CALLPLAN_SUCCESS".equals(action)) {
			GiftPhoneNumberAlertActivity.revealSuccess(activity);
		}else if ("ws.cysano.im.model.constant.GIFT_TRIAL_SHOW_CLOSE_BTN".equals(action)) {
			activity.delImage.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the configuration text's layout space while the delete image is
			// shown in its place.
			activity.configText.setVisibility(View.INVISIBLE);
		}
	}

}
