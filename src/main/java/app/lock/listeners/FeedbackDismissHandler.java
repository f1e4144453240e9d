/*
 * Handler that, on message 1, dismisses the feedback screen's progress dialog and clears its
 * reference. Other messages are ignored.
 */
package app.lock.listeners;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.others.FeedbackActivity;

public class FeedbackDismissHandler extends Handler {

	public final FeedbackActivity activity;

	public FeedbackDismissHandler(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Dismissal is skipped when the dialog is absent, already hidden or the activity is
			// finishing; in those cases the field is left unchanged.
			if (FeedbackActivity.getProgressDialog(activity) != null
					&& FeedbackActivity.getProgressDialog(activity).isShowing()
					&& !activity.isFinishing()) {
				FeedbackActivity.getProgressDialog(activity).dismiss();
                FeedbackActivity.setProgressDialog(activity, null);
			}
			break;
		}
	}

}
