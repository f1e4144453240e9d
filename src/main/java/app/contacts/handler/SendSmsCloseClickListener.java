/*
 * The close button finishes the SMS screen without setting a result or doing any other work.
 */
package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.SendSmsActivity;

public class SendSmsCloseClickListener implements View.OnClickListener {
    public final SendSmsActivity activity;

    public SendSmsCloseClickListener(SendSmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
