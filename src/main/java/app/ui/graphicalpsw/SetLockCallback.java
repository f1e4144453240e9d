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
     * The failed-login photo is taken whatever the permission result is. The flagged variant does nothing.
     */
    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        AccountInfoUtil.takePicture(activity.cameraParams.shutterCallback, activity.cameraParams.pictureCallback);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean specialFlag) {
    }
}
