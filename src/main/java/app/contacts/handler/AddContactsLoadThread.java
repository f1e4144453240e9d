/*
 * Background thread that builds and saves the contact from AddContactsActivity's form, then
 * reports to the activity's handler. A positive contact id means success: the photo is saved, the
 * first number is written back as input text, and message 3 with the id and a hidden flag is sent.
 * Otherwise, or on any Throwable, message 4 is sent. AddContactsHandler handles both codes on its
 * own thread.
 */
package app.contacts.handler;

import static ws.cysano.im.ui.contacts.AddContactsActivity.buildContactOf;
import static ws.cysano.im.ui.contacts.AddContactsActivity.getHandlerOf;
import static ws.cysano.im.ui.contacts.AddContactsActivity.getPhotoBytesOf;
import static ws.cysano.im.ui.contacts.AddContactsActivity.getPhotoPathOf;
import static ws.cysano.im.ui.contacts.AddContactsActivity.savePhotoOf;
import static ws.cysano.im.ui.contacts.AddContactsActivity.setInputTextOf;
import static ws.cysano.im.ui.contacts.AddContactsActivity.setPhotoPathOf;

import android.os.Bundle;
import android.os.Message;

import app.contact.data.Contact;
import app.util.PhotoPickerUtil;
import ws.cysano.im.ui.contacts.AddContactsActivity;

public class AddContactsLoadThread extends Thread {
    public final AddContactsActivity activity;

    public AddContactsLoadThread(AddContactsActivity addContactsActivity) {
        this.activity = addContactsActivity;
    }

    @Override
    public void run() {
        try {
            Contact contact = buildContactOf(activity);
            long id = contact.contactId;
            // Only an id above zero counts as saved; zero or a negative id falls through to the
            // failure message.
            if (id > 0) {
                // source stays -1 when the contact came from contacts and becomes 1 otherwise; it
                // is sent in arg1.
                int source = -1;
                if (activity.fromContacts) {
                    savePhotoOf(activity, id, false);
                } else {
                    savePhotoOf(activity, id, true);
                    // Otherwise the photo path is the PNG path keyed by the id as a string, so id
                    // 42 gives getPngPath("42"), and any photo bytes are stored with that path and
                    // the contact's account type.
                    setPhotoPathOf(activity, PhotoPickerUtil.getPngPath(id + ""));
                    if (getPhotoBytesOf(activity) != null) {
                        contact.storePhoto(getPhotoBytesOf(activity),
                                getPhotoPathOf(activity), activity, contact.accountType);
                    }
                    source = 1;
                }
                if (contact != null && contact.numbers != null
                        && !contact.numbers.isEmpty()) {
                    setInputTextOf(activity, contact.numbers.get(0).number);
                }
                Message message = getHandlerOf(activity).obtainMessage();
                message.what = 3;
                message.arg1 = source;
                Bundle bundle = new Bundle();
                bundle.putLong("id", id);
                bundle.putBoolean("isHidden", activity.fromContacts ? false : true);
                message.setData(bundle);
                getHandlerOf(activity).sendMessage(message);
            } else {
                getHandlerOf(activity).sendEmptyMessage(4);
            }
        } catch (Throwable tx) {
            // Errors thrown while building the contact also become the failure message, so the
            // handler still dismisses the saving dialog.
            getHandlerOf(activity).sendEmptyMessage(4);
        }
    }
}
