/*
 * Holds the arguments of a TelviVexDialogs.showCallDialog call so that, once the permission
 * request finishes, onComplete runs the same flow again through showCallUnusableDialog.
 */
package app.chat.listview.status;

import android.app.Activity;

import app.perm.PermissionHelper;

public final class PermissionCallbackCall implements PermissionHelper.ResultCallback {
    public final int userId;
    public final String number;
    public final String countryCode;
    public final Activity activity;
    public final String localNumber;
    public final String localCountryCode;

    public PermissionCallbackCall(int userId, String number, String countryCode, Activity activity, String localNumber, String localCountryCode) {
        this.userId = userId;
        this.number = number;
        this.countryCode = countryCode;
        this.activity = activity;
        this.localNumber = localNumber;
        this.localCountryCode = localCountryCode;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // localNumber and localCountryCode go back into the phoneNumber and targetCountryCode
        // slots they were taken from.
        TelviVexDialogs.showCallUnusableDialog(userId, number, countryCode, activity, localNumber, localCountryCode);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flag) {
    }
}
