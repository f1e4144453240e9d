/*
 * Timer task that asks PrivateDocumentActivity to refresh by sending message 5 to its handler. run
 * executes on the Timer's thread, and the handler takes the message on its own looper thread.
 */
package app.syvevia.ui;

import android.os.Message;

import java.util.TimerTask;

import ws.cysano.im.ui.private_document.PrivateDocumentActivity;

public class RefreshTimerTask extends TimerTask
{
    public final PrivateDocumentActivity activity;

    public RefreshTimerTask(PrivateDocumentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        Message msg = PrivateDocumentActivity.getHandler(activity).obtainMessage(5);
        msg.sendToTarget();
    }
}
