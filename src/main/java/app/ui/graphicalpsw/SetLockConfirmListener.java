/*
 * Confirm button of the password dialog on the lock-settings screen. It stores the typed password
 * as the dot lock value and, if it is non-empty, shows a loading dialog, starts the email account
 * check and closes the dialog.
 */
package app.ui.graphicalpsw;

import android.view.View;
import android.widget.EditText;

import app.ui.dialog2.CustomDialog;
import app.util.LoadingDialog;
import app.util.StringUtil;

import ws.cysano.im.ui.graphical_psw.SetLockActivity;

public class SetLockConfirmListener implements View.OnClickListener {
    public final SetLockActivity activity;
		public final EditText passwordInput;
		public final CustomDialog dialog;

		public SetLockConfirmListener(SetLockActivity activity,
									  EditText passwordInput, CustomDialog dialog) {
			this.activity = activity;
			this.passwordInput = passwordInput;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			String password = passwordInput.getText().toString();
			// The value is stored before the emptiness test, so empty input still replaces the
			// previous value while the dialog stays open.
			SetLockActivity.setDotLockValue(activity, password);
			if (!StringUtil.isEmpty(SetLockActivity.getDotLockValue(activity))) {
				// The loading dialog is created lazily because SetLockHandler sets it to null
				// after dismissing it.
				if (SetLockActivity.getDialog(activity) == null) {
					SetLockActivity.setDialog(activity, new LoadingDialog(activity));
				}
				SetLockActivity.getDialog(activity).show();
				activity.verifyEmailAccount(password);
				dialog.dismiss();
			}
		}
	}
