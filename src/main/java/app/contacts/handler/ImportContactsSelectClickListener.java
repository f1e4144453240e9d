/*
 * On click, asks the import screen to start importing the contacts list captured at construction,
 * always passing false as the overwrite argument.
 */
package app.contacts.handler;

import android.view.View;

import java.util.List;

import ws.cysano.im.ui.contacts.ImportContactsActivity;

public class ImportContactsSelectClickListener implements View.OnClickListener
{
    public final ImportContactsActivity activity;
    public final List contacts;

    public ImportContactsSelectClickListener(ImportContactsActivity activity, List contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    @Override
    public void onClick(View v) {
        ImportContactsActivity.startImportThread(activity, contacts, false);
    }
}
