/*
 * Runs importSelectedContacts for the import screen on its own thread. It passes the contacts list
 * and the overwrite flag fixed at construction, so the import work stays off the thread that
 * starts it.
 */
package app.contacts.handler;

import java.util.List;

import ws.cysano.im.ui.contacts.ImportContactsActivity;

public class ImportContactsThread extends Thread
{
    public final ImportContactsActivity activity;
    public final List contacts;
    public final boolean overwrite;

    public ImportContactsThread(ImportContactsActivity activity, List contacts, boolean overwrite) {
        this.activity = activity;
        this.contacts = contacts;
        this.overwrite = overwrite;
    }

    @Override
    public void run() {
        ImportContactsActivity.importSelectedContacts(activity, contacts, overwrite);
    }
}
