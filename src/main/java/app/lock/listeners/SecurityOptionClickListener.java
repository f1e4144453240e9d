/*
 * Applies the auto-lock time picked in a settings dialog: the clicked index selects a value, which
 * is saved and shown before the dialog closes.
 */
package app.lock.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.others.SecuritySettingsActivity;

public class SecurityOptionClickListener implements DialogInterface.OnClickListener {

    public final SecuritySettingsActivity activity;

    public SecurityOptionClickListener(SecuritySettingsActivity activity1) {
        this.activity = activity1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes the auto-lock values array directly, so the dialog items must appear in
        // that array's order.
        SecuritySettingsActivity.accessSettings(activity).autoLockTime = SecuritySettingsActivity.accessAutoLockValues(activity)[which];
        SecuritySettingsActivity.accessSaveAutoLockTime(activity);
        SecuritySettingsActivity.accessRefreshAutoLockText(activity);
        dialog.dismiss();
    }
}
