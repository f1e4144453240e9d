/*
 * Handles clicks on the three buttons of a CustomDialog, calling the matching caller callback
 * first and then dismissing as each button requires.
 */
package app.ui.dialog2;

import android.view.View;

import ws.cysano.sentry.R;

public class DialogButtonListener implements View.OnClickListener {
    public final CustomDialog dialog;

    public DialogButtonListener(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; a click on any other view does nothing.
        switch (v.getId()) {
            case R.id.kexin_dialog_negative_button:
                if (CustomDialog.getNegativeListener(dialog) != null) {
                    // The callback runs before dismiss, so it can still read the dialog's views,
                    // such as the edit field.
                    CustomDialog.getNegativeListener(dialog).onClick(v);
                }
                dialog.dismiss();
                break;
            case R.id.kexin_dialog_positive_button:
                if (CustomDialog.getPositiveListener(dialog) != null) {
                    CustomDialog.getPositiveListener(dialog).onClick(v);
                }
                // Only this button honours dismissOnPositive; with it set to false the dialog
                // stays open, for example so the callback can check input and dismiss it itself.
                if (CustomDialog.shouldDismissOnPositive(dialog)) {
                    dialog.dismiss();
                }
                break;
            // The single button uses the same positive callback but always dismisses.
            case R.id.kexin_dialog_single_positive_button:
                if (CustomDialog.getPositiveListener(dialog) != null) {
                    CustomDialog.getPositiveListener(dialog).onClick(v);
                }
                dialog.dismiss();
                break;
        }
    }

}
