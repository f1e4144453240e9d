/*
 * Closes the custom dialog passed in when the view it is attached to is clicked; nothing else on
 * the lock setup screen changes.
 */
package app.ui.graphicalpsw;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.graphical_psw.SetLockActivity;

public class DialogDismissListener implements View.OnClickListener {

    public final SetLockActivity activity;
    public final CustomDialog dialog;

    public DialogDismissListener(SetLockActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
