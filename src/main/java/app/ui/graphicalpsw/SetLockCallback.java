package app.ui.graphicalpsw;

import app.perm.PermissionHelper;
import app.util.AccountInfoUtil;

import ws.cysano.im.ui.graphical_psw.SetLockActivity;

public class SetLockCallback implements PermissionHelper.ResultCallback {
    public final SetLockActivity activity;

    public SetLockCallback(SetLockActivity activity) {
        this.activity = activity;
    }

    /**
     * Account setup runs whatever the permission result is. The flagged variant does nothing.
     */
    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        AccountInfoUtil.setupAccount(SetLockActivity.getUserSettingsStatic(activity).email,
                SetLockActivity.getUserSettingsStatic(activity).password);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean specialFlag) {
    }
}
