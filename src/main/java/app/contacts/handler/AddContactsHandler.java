/*
 * Handles, on the Handler's thread, the results AddContactsLoadThread posts after a save attempt:
 * message 3 carries a saved contact id and a flag, and message 4 signals failure. Success
 * dismisses the saving dialog, broadcasts a private contact update, records the id and flag on the
 * activity and finishes it. Failure clears the input text, dismisses the dialog and shows a toast.
 */
package app.contacts.handler;

import static app.contacts.search.ContactSearchUtils.isThirdPartyBuild;
import static app.util.DateTextUtil.isEmpty;
import static ws.cysano.im.ui.contacts.AddContactsActivity.dismissSavingDialogOf;
import static ws.cysano.im.ui.contacts.AddContactsActivity.finishWithPhoneOf;
import static ws.cysano.im.ui.contacts.AddContactsActivity.getInputTextOf;
import static ws.cysano.im.ui.contacts.AddContactsActivity.setContactIdOf;
import static ws.cysano.im.ui.contacts.AddContactsActivity.setInputTextOf;
import static ws.cysano.im.ui.contacts.AddContactsActivity.setPhotoChosenOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.broadcast.BroadcastActions;
import app.util.PhoneCallUtil;
import ws.cysano.im.ui.contacts.AddContactsActivity;
import ws.cysano.sentry.R;

public class AddContactsHandler extends Handler {
    public final AddContactsActivity activity;

    public AddContactsHandler(AddContactsActivity addContactsActivity) {
        this.activity = addContactsActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3: {
                dismissSavingDialogOf(activity);
                BroadcastActions.sendBroadcast(
                        BroadcastActions.actionUpdatePrivateContactInfo, activity);
                Bundle bundle = msg.getData();
                // The bundle keys match those AddContactsLoadThread writes; there "isHidden" is
                // true when the activity's fromContacts is false.
                setContactIdOf(activity, bundle.getLong("id"));
                setPhotoChosenOf(activity, bundle.getBoolean("isHidden"));
                // The typed number is returned only when the input text is non-empty, the build is
                // third-party and PhoneCallUtil.useSimCard is set; every other case finishes with
                // null.
                if (!isEmpty(getInputTextOf(activity))) {
                    if (!isThirdPartyBuild(activity) || !PhoneCallUtil.useSimCard) {
                        finishWithPhoneOf(activity, null);
                    } else {
                        finishWithPhoneOf(activity, getInputTextOf(activity));
                    }
                } else {
                    finishWithPhoneOf(activity, null);
                }
                break;
            }
            case 4:
                setInputTextOf(activity, null);
                dismissSavingDialogOf(activity);
                Toast.makeText(activity, R.string.addnewcontacts_add_faild, Toast.LENGTH_SHORT).show();
                break;
            // Other what codes go to the base Handler.
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
