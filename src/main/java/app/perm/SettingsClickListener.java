/*
 * Handles the settings button of the permission dialog: logs the tap, opens this app's settings
 * page, reports each listed permission to the static PermissionCallback as granted, then calls the
 * helper's DialogCallback confirm.
 */
package app.perm;

import android.content.Context;
import android.content.DialogInterface;

public class SettingsClickListener implements DialogInterface.OnClickListener {
    public final PermissionHelper manager;
    public final Context context;
    public final String[] permissions;

    public SettingsClickListener(final PermissionHelper manager, Context context, String[] permissions) {
        super();
        this.manager = manager;
        this.context = context;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 打开系统应用设置页面
        PermissionHelper.logEventOn(manager, context, "_d_permission_dlg_open_settings");
        manager.openAppSettings(context);

        PermissionHelper.PermissionCallback listener = PermissionHelper.getListener();
        // These reports follow right after settings is launched, before the user has changed
        // anything there; a null or empty array reports nothing.
        if (listener != null && permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                listener.onPermissionGranted(manager.eventPrefix, permission);
            }
        }

        if (manager.dialogCallback != null) {
            manager.dialogCallback.onConfirm();
        }
    }
}
