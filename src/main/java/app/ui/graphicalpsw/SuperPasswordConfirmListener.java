/*
 * Confirm button of the super-password dialog on the pattern-entry screen. The typed text is
 * stored as the drawn pattern and, if it is non-empty, the progress helper is shown and
 * verification starts. DrawDotLockReceiver closes the helper when the result arrives.
 */
package app.ui.graphicalpsw;

import android.view.View;
import android.widget.EditText;

import app.ui.dialog2.CustomDialog;
import app.util.StringUtil;

import ws.cysano.im.ui.graphical_psw.DrawDotLockActivity;

public class SuperPasswordConfirmListener implements View.OnClickListener {
    	public final DrawDotLockActivity activity;
		public final EditText passwordInput;
		public final CustomDialog dialog;

		public SuperPasswordConfirmListener(DrawDotLockActivity activity,
											EditText passwordInput, CustomDialog dialog) {
			this.activity = activity;
			this.passwordInput = passwordInput;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			String password = passwordInput.getText().toString();
			DrawDotLockActivity.setDrawnPattern(activity, password);
			if (!StringUtil.isEmpty(DrawDotLockActivity.getDrawnPattern(activity))) {
				// No null check is made here, unlike in the receiver, so the helper must already
				// exist when this button is clicked.
				DrawDotLockActivity.getLockHelper(activity).show();
				activity.verifyPassword(password);
				dialog.dismiss();
			}
		}
	}
