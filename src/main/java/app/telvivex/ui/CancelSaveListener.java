/*
 * Handles the cancel button of the save-failed dialog: it clears the pending router entry for the
 * screen's phone number, then finishes that screen without retrying.
 */
package app.telvivex.ui;

import android.view.View;
import android.view.View.OnClickListener;

import app.core.AppState;

import static ws.cysano.im.ui.telvivex.PrivateSetNumListActivity.accessPhoneNumber;

public class CancelSaveListener implements OnClickListener {

    public final SaveFailedDialogRunnable owner;

    public CancelSaveListener(SaveFailedDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AppState.getInstance().getMessageRouter().clearPending(accessPhoneNumber(owner.activity));
        owner.activity.finish();
    }

}
