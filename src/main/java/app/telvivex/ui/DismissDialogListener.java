/*
 * Closes the given custom dialog when its button is clicked; the click only dismisses the dialog
 * and changes nothing in the stored activity.
 */
package app.telvivex.ui;

import android.view.View;
import android.view.View.OnClickListener;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;

public class DismissDialogListener implements OnClickListener {

    public final PrivatePhoneNumberSelectToUseActivity activity;
    public final CustomDialog dialog;

    public DismissDialogListener(PrivatePhoneNumberSelectToUseActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
