/*
 * Back-key handler for the permission dialog: on back it calls the helper's DialogCallback cancel,
 * dismisses the dialog and logs an event under the helper's prefix.
 */
package app.perm;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 处理返回键
 */
public class BackKeyListener implements DialogInterface.OnKeyListener {
    public final PermissionHelper manager;
    public final Context context;

    public BackKeyListener(final PermissionHelper manager, Context context) {
        super();
        this.manager = manager;
        this.context = context;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean ret = false;

        // Returning true consumes the back key; every other key returns false and gets default
        // handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            ret = true;
            if (manager.dialogCallback != null) {
                manager.dialogCallback.onCancel();
            }
            dialog.dismiss();
            PermissionHelper.logEventOn(manager, context, "_d_permission_dlg_back_press");
        }

        return ret;
    }
}
