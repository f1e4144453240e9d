/*
 * Runs runSave off the calling thread. Only when runSave returns true does it post an empty
 * message with code 0 to the activity's handler; when it returns false, nothing is sent.
 */
package app.contacts.handler;

import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;

public class ContactsDetailsEditThread extends Thread
{
    public final ContactsDetailsEditActivity1 activity;

    public ContactsDetailsEditThread(ContactsDetailsEditActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (ContactsDetailsEditActivity1.runSave(activity)) {
            ContactsDetailsEditActivity1.getHandler(activity).sendEmptyMessage(0);
        }
    }
}
