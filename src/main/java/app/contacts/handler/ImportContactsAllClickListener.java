/*
 * Starts the import thread for the given list with the flag set to true, which is the value this
 * listener always passes. The list is held as the reference it was given.
 */
package app.contacts.handler;

import android.view.View;

import java.util.List;

import ws.cysano.im.ui.contacts.ImportContactsActivity;

public class ImportContactsAllClickListener implements View.OnClickListener {
    public final ImportContactsActivity activity;
    public final List list;

    public ImportContactsAllClickListener(ImportContactsActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        ImportContactsActivity.startImportThread(activity, list, true);
    }
}
