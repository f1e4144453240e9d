/*
 * Continues the import after a permission request finishes by validating the selection list given
 * at construction.
 */
package app.contacts.handler;

import java.util.List;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.contacts.ImportContactsActivity;

public class ImportContactsSelectionCallback implements PermissionHelper.ResultCallback {
    public final ImportContactsActivity activity;
    public final List list;

    public ImportContactsSelectionCallback(ImportContactsActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        ImportContactsActivity.validateSelection(activity, list);
    }

    /**
     * The flagged result validates only when the flag is false. The plain onComplete result
     * validates every time.
     */
    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flagged) {
        if (!flagged) {
            ImportContactsActivity.validateSelection(activity, list);
        }
    }
}
