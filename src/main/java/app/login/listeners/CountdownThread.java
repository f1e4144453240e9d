/*
 * Background thread that waits about one second per unit of ReActivateActivity.getWaitTime and
 * then dismisses that activity's progress dialog if it is still showing.
 */
package app.login.listeners;

import ws.cysano.im.ui.login_registe.ReActivateActivity;

public class CountdownThread extends Thread {

    public final ReActivateHandler handler;

    public CountdownThread(ReActivateHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Wait time is re-read each pass; an interrupt is printed and counting continues.
        for (int index = 0; index < ReActivateActivity.getWaitTime(handler.activity); index++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        if (ReActivateActivity.getProgressDialog(handler.activity) != null
                && ReActivateActivity.getProgressDialog(handler.activity).isShowing()) {
            ReActivateActivity.getProgressDialog(handler.activity).dismiss();
        }
    }
}
