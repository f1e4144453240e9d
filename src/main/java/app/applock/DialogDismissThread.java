/*
 * Runs off the UI thread to keep the password activity's dialog up for a fixed wait, then
 * dismisses it and sends message 3 to the handler so the talk prompt can be restored.
 */
package app.applock;

import ws.cysano.im.ui.applockmanager.AppLockPwdActivity;

public class DialogDismissThread extends Thread {
    public final PwdActivityHandler handler;

    public DialogDismissThread(PwdActivityHandler handler) {
        this.handler = handler;
    }

    @Override 
    public void run() {
        // Wait one second per unit of the activity's wait time
        for (int i = 0; i < AppLockPwdActivity.getWaitTime(handler.activity); i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (AppLockPwdActivity.getDialog(handler.activity) != null
                && AppLockPwdActivity.getDialog(handler.activity).isShowing()) {
            AppLockPwdActivity.getDialog(handler.activity).dismiss();
            handler.sendEmptyMessage(3);
        }
    }
}
