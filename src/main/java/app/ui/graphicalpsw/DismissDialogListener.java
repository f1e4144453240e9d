/*
 * Click listener that only dismisses the given dialog, used for a dialog button on the
 * pattern-entry screen.
 */
package app.ui.graphicalpsw;

import android.view.View;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.graphical_psw.DrawDotLockActivity;

public class DismissDialogListener implements View.OnClickListener {
    public final DrawDotLockActivity activity;
		public final CustomDialog dialog;

		public DismissDialogListener(DrawDotLockActivity activity, CustomDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}
