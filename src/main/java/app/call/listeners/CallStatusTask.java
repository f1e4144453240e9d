/*
 * Timer task that, when fired, asks the call activity to show the soft keyboard for the field
 * returned by its password-edit accessor.
 */
package app.call.listeners;

import java.util.TimerTask;

import ws.cysano.im.ui.call.RemoteAnswerCallActivity;

public class CallStatusTask extends TimerTask {
    public final RemoteAnswerCallActivity activity;

    public CallStatusTask(RemoteAnswerCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RemoteAnswerCallActivity.showKeyboardFor(activity, RemoteAnswerCallActivity.getPasswordEdit(activity));
    }
}
