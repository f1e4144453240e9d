/*
 * Fragment base that routes permission requests and results through the shared PermissionHelper
 * and ties user touches to BaseActivity's static lock timer.
 */
package ws.cysano.im.ui.view;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import app.analytics.GaReporter;
import app.perm.PermissionHelper;
import app.util.Logger;

public class BaseFragment extends Fragment {
    public PermissionHelper permissionHelper;

    public BaseFragment() {
        permissionHelper = PermissionHelper.getInstance();
    }

    public boolean onUserTouch(MotionEvent ev) {
        // Only ACTION_DOWN restarts the countdown, and false is always returned, so the touch is
        // never reported as consumed.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            BaseActivity.resetLockTimer();
        }
        return false;
    }

    public void updateLockTimeout() {
        BaseActivity.updateLockTimeout();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper gets the host activity, which is null once the fragment is detached.
        permissionHelper.handleRequestResult(getActivity(), requestCode, permissions, grantResults);
    }

    public void onPermissionDone() {

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info("#### UI SWITCH #### onStart", BaseFragment.this.getClass().getSimpleName() + "," + BaseFragment.this.getClass().getPackage());
        GaReporter.reportActivity(getActivity());
    }

    public boolean requestPermission(final String dialogTitle, final String dialogMessage, boolean showDialog, String[] permissions, PermissionHelper.ResultCallback onPermissionResult) {
        // Checks against getContext but requests through getActivity; true means nothing is denied
        // and the caller can proceed.
        if (PermissionHelper.hasDeniedPermission(getContext(), permissions)) {
            permissionHelper.request(dialogTitle, getActivity(), dialogMessage, showDialog, permissions, onPermissionResult);
            return false;
        } else {
            return true;
        }
    }
}
