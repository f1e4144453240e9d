/*
 * Handles retry on the save-failed dialog: it shows the activity's loading dialog again if it
 * exists and is hidden, then resends the number list through accessSendNumberList.
 */
package app.telvivex.ui;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import static ws.cysano.im.ui.telvivex.PrivateSetNumListActivity.accessSendNumberList;

public class RetrySaveListener implements OnClickListener {

    public final SaveFailedDialogRunnable owner;

    public RetrySaveListener(SaveFailedDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        final Dialog dialog = owner.activity.loadingDialog;
        if (dialog != null && !dialog.isShowing()) {
            owner.activity.loadingDialog.show();
        }
        accessSendNumberList(owner.activity);
    }

}
