/*
 * When the hidden-contacts pop-up dialog is cancelled, for example by the back key, its host
 * activity finishes too, so the activity does not remain after its dialog is gone.
 */
package app.contacts.handler;

import android.content.DialogInterface;

import ws.cysano.im.ui.contacts.EditHiddenContactsPopActivity;

public class EditHiddenContactsPopCancelListener implements DialogInterface.OnCancelListener {
    public final EditHiddenContactsPopActivity activity;

    public EditHiddenContactsPopCancelListener(EditHiddenContactsPopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
