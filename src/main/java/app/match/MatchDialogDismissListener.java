/*
 * When the loading dialog is dismissed, cancels its countdown timer and clears the field. A timer
 * stopped early therefore cannot keep writing to the view or dismiss the dialog again; a second
 * dismissal finds null and does nothing.
 */
package app.match;

import android.content.DialogInterface;

public class MatchDialogDismissListener implements DialogInterface.OnDismissListener {
    public final MatchLoadingDialog dialog;

    public MatchDialogDismissListener(MatchLoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (MatchLoadingDialog.getCountDownTimer(this.dialog) != null) {
            MatchLoadingDialog.getCountDownTimer(this.dialog).cancel();
            MatchLoadingDialog.setCountDownTimer(this.dialog, null);
        }
    }
}
