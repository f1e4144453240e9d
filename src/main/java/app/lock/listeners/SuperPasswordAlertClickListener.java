/*
 * Opens the super-password alert setup screen from a dialog button in security settings, then
 * dismisses that dialog.
 */
package app.lock.listeners;

import android.content.Intent;
import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.my_account.SetSuperPasswordAlertActivity;
import ws.cysano.im.ui.others.SecuritySettingsActivity;

public class SuperPasswordAlertClickListener implements View.OnClickListener {

    public final SecuritySettingsActivity activity;
    public final CustomDialog dialog;

    public SuperPasswordAlertClickListener(SecuritySettingsActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 跳转到设置超级密码提示界面
        Intent intent = new Intent(activity, SetSuperPasswordAlertActivity.class);
        activity.startActivity(intent);
        // Dismissing after the activity starts closes the dialog that owns this button, so it is
        // not still open when the user comes back.
        dialog.dismiss();
    }
}
