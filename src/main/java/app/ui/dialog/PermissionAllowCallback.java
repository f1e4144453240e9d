package app.ui.dialog;

import app.analytics.GaReporter;
import app.util.PermissionDialog;

import ws.cysano.im.ui.MainActivity;

public class PermissionAllowCallback implements PermissionDialog.TaskCallback {
    public final MainActivity activity;
    public final String[] permissions;

    public PermissionAllowCallback(MainActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onAllow() {
        // Requests exactly the permission array given at construction, then logs the allow-access
        // event.
        MainActivity.callRequestPermissions(activity, permissions);
        GaReporter.logEventIfNotNull(activity, "permission",
                "permission_click_allow_access_in_guide_permission" +
                        "_in_mainview", null, 0L);
    }
}
