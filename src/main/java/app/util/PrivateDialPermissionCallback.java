package app.util;

import android.app.Activity;

import app.perm.PermissionHelper;
import ws.cysano.im.telvivex.bean.PhoneBean;

public final class PrivateDialPermissionCallback implements PermissionHelper.ResultCallback {
    public final PhoneBean phoneBean;
    public final Activity activity;
    public final String phoneNumber;

    public PrivateDialPermissionCallback(PhoneBean phoneBean, Activity activity, String phoneNumber) {
        this.phoneBean = phoneBean;
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Calls dialTelviVex again with the same bean, activity and number once the permission
     * request completes, so the dial carries on from where it stopped.
     */
    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        PhoneCallUtil.dialTelviVex(phoneBean, activity, phoneNumber);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean showPermissionDialog) {
    }
}
