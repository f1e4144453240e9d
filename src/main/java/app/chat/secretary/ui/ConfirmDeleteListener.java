/*
 * Handles the delete-confirmation dialog for one SecretaryItem. On the first choice it removes the
 * item from ChatStore and from the activity's in-memory list, then rebinds the adapter so the row
 * disappears.
 */
package app.chat.secretary.ui;

import android.content.DialogInterface;

import app.telvivex.db.ChatStore;

import ws.cysano.im.ui.chat.secretary.SecretaryListViewActivity;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final SecretaryListViewActivity activity;
    public final SecretaryItem secretaryItem;

    public ConfirmDeleteListener(SecretaryListViewActivity activity, SecretaryItem secretaryItem) {
        this.activity = activity;
        this.secretaryItem = secretaryItem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only which == 0, the first entry of an item list, deletes. The standard dialog button
        // codes are negative, so any other choice leaves everything unchanged.
        if (0 == which) {
            ChatStore.deleteSecretaryItem(activity, secretaryItem.messageId, -1, "pre2");
            // ArrayList.remove relies on equals, which SecretaryItem does not override, so only
            // this exact object is removed. setItems then notifies the list view, and the dialog
            // reference is cleared last.
            SecretaryListViewActivity.getSecretaries(activity).remove(secretaryItem);
            SecretaryListViewActivity.getAdapter(activity).setItems(SecretaryListViewActivity.getSecretaries(activity));
            SecretaryListViewActivity.getListView(activity).setSelection(SecretaryListViewActivity.getListView(activity).getCount());
            SecretaryListViewActivity.setDialog(activity, null);
        }
    }
}
