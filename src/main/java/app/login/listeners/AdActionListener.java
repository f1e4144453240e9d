/*
 * Dialog callback tied to one AdActivity: confirming marks the activity as needing a reload, and
 * cancelling makes it check storage permission again.
 */
package app.login.listeners;

import app.perm.PermissionHelper.DialogCallback;
import ws.cysano.im.ui.login_registe.AdActivity;

/**
 * Listener for AdActivity dialog actions (confirm/cancel).
 */
public class AdActionListener implements DialogCallback {

    public final AdActivity activity;

    public AdActionListener(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        AdActivity.setNeedsReload(activity, true);
    }

    @Override
    public void onCancel() {
        AdActivity.recheckStoragePermission(activity);
    }
}
