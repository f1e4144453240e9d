/*
 * Handler for VaultMenuActivity that reacts only to message 16, showing a timeout dialog with a
 * title, a message and a single OK button with no listener. Every other code is ignored.
 */
package app.lock.listeners;

import android.os.Handler;
import android.os.Message;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.others.VaultMenuActivity;
import ws.cysano.sentry.R;

public class VaultMenuHandler extends Handler {
    public final VaultMenuActivity activity;

    public VaultMenuHandler(VaultMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 16:
                CustomDialog tiemoutDialog = new CustomDialog(activity);
                tiemoutDialog.setTitle(R.string.timeout_title);
                tiemoutDialog.showMessageResource(R.string.timeout_content);
                tiemoutDialog.showSingleButton(R.string.ok, null);
                tiemoutDialog.show();
                break;
            default:
                break;
        }
    }
}
