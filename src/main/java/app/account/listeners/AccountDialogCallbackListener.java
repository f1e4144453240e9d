/*
 * Permission result callback for the account screen. When the request completes normally it passes
 * the picture and shutter callbacks from the activity's camera holder to AccountInfoUtil.open. The
 * flagged outcome, with or without the open-settings choice, is ignored.
 */
package app.account.listeners;

import app.perm.PermissionHelper;
import app.util.AccountInfoUtil;
import ws.cysano.im.ui.my_account.MyAccountActivity;

/**
 * The callback for the My Account screen.
 */
public class AccountDialogCallbackListener implements PermissionHelper.ResultCallback {

    private final MyAccountActivity activity;

    public AccountDialogCallbackListener(MyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        AccountInfoUtil.open(MyAccountActivity.getCameraHolder(activity).pictureCallback, MyAccountActivity.getCameraHolder(activity).shutterCallback);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean openSettings) {
        // Do nothing.
    }
}
