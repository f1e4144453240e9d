package chat.save;

import android.view.View;

import app.ui.dialog2.CustomDialog;

/**
 * Click listener for the cancel button of a dialog.
 */
public final class CancelDialogClickListener implements View.OnClickListener {
    public final CustomDialog dialog;
    public CancelDialogClickListener(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // This only closes the dialog it was built with. No name is read and nothing is saved.
        dialog.dismiss();
    }
}
