/*
 * The commit button does not import directly. It shows the activity's delete-from-system dialog
 * for the stored list, and that dialog decides what follows.
 */
package app.contacts.handler;

import android.view.View;

import java.util.List;

import ws.cysano.im.ui.contacts.ImportContactsActivity;

public class ImportContactsCommitClickListener implements View.OnClickListener {
    public final ImportContactsActivity activity;
    public final List list;

    public ImportContactsCommitClickListener(ImportContactsActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        ImportContactsActivity.showDeleteFromSystemDialog(activity, list);
    }
}
