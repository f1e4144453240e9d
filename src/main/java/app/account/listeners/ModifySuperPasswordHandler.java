/*
 * Reacts only to message 100000, which carries a ClientConnectedIndication under the "connect"
 * key; any other message is ignored. It first closes the activity's progress dialog if it is
 * showing. On a result of 0 it resumes a pending request, checking confirm before cancel and
 * clearing that flag before calling linkEmail. If neither flag is set it starts the email-confirm
 * timer. Any other result shows a timeout dialog with a single OK button.
 */
package app.account.listeners;

import android.os.Handler;
import android.os.Message;

import k.a.a.h.timer.EmailConfirmTimer;
import app.ui.dialog2.CustomDialog;

import ws.cysano.im.JucoreAdp.Types.DataStructs.ClientConnectedIndication;
import ws.cysano.im.ui.my_account.ModifySuperPasswordConfirmEmailActivity;
import ws.cysano.sentry.R;

public class ModifySuperPasswordHandler extends Handler {

	public final ModifySuperPasswordConfirmEmailActivity activity;

	public ModifySuperPasswordHandler(ModifySuperPasswordConfirmEmailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 100000:
				// The extra is cast and then read without a null check, so every 100000 message
				// must carry a "connect" entry.
				ClientConnectedIndication indication = (ClientConnectedIndication) msg.getData().getSerializable("connect");
				if (ModifySuperPasswordConfirmEmailActivity.getProgressDialog(activity) != null && ModifySuperPasswordConfirmEmailActivity.getProgressDialog(activity).isShowing()) {
					ModifySuperPasswordConfirmEmailActivity.getProgressDialog(activity).dismiss();
				}
				if (indication.result == 0) {
					if (ModifySuperPasswordConfirmEmailActivity.isConfirmRequested(activity)) {
						// The flag is cleared before linkEmail so that a later connect indication
						// does not send the same request again.
						ModifySuperPasswordConfirmEmailActivity.setConfirmRequested(activity, false);
						ModifySuperPasswordConfirmEmailActivity.linkEmail(activity);
					} else if (ModifySuperPasswordConfirmEmailActivity.isCancelRequested(activity)) {
						ModifySuperPasswordConfirmEmailActivity.setCancelRequested(activity, false);
						ModifySuperPasswordConfirmEmailActivity.linkEmail(activity);
					} else {
						EmailConfirmTimer.getInstance().startTimer();
					}
				} else {
					final CustomDialog dialog = new CustomDialog(activity);
					dialog.setTitle(R.string.timeout_title);
					dialog.showMessageResource(R.string.timeout_content);
					dialog.setPositiveButton(R.string.ok, null);
					dialog.show();
				}
				break;
			default:
				break;
		}
	}

}
