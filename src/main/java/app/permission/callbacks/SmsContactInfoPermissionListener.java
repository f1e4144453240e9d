/*
 * Permission result callback for the SMS contact-info screen: a normal completion just finishes
 * the activity, while a flagged completion marks it dismissed and goes on to contacts access
 * unless dismissed is true.
 */
package app.permission.callbacks;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.permission.PermissionContactInfoFromSmsActivity;

public class SmsContactInfoPermissionListener implements PermissionHelper.ResultCallback {
    public final PermissionContactInfoFromSmsActivity activity;

    public SmsContactInfoPermissionListener(PermissionContactInfoFromSmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        this.activity.finish();
    }
    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean dismissed) {
        // Set before the check, so every flagged result marks the activity as dismissed.
        PermissionContactInfoFromSmsActivity.setDismissed(this.activity, true);
        if (!dismissed) {
            PermissionContactInfoFromSmsActivity.triggerContactsAccess(this.activity);
        }
    }
}
