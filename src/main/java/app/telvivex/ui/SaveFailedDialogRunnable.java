/*
 * Shows the save-failed dialog for the number list screen when run. Cancel clears the pending
 * state and closes the screen. Retry shows loading and sends the list again. Both listeners reach
 * the activity through this runnable.
 */
package app.telvivex.ui;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.telvivex.PrivateSetNumListActivity;
import ws.cysano.sentry.R;

public class SaveFailedDialogRunnable implements Runnable {

    public final PrivateSetNumListActivity activity;

    public SaveFailedDialogRunnable(PrivateSetNumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.info);
        dialog.showMessageResource(R.string.private_number_save_black_white_list_failed);
        dialog.setPositiveButton(R.string.cancel, new CancelSaveListener(this));
        dialog.setNegativeButton(R.string.retry, new RetrySaveListener(this));
        dialog.show();
    }

}
