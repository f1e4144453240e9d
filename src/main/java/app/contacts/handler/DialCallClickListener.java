/*
 * Click handler, set as the "yes" button of the dialog built in PhoneItemClickListener, that opens
 * the SMS chat for the number already stored on the detail activity.
 */
package app.contacts.handler;

import android.view.View;

import app.util.PhoneCallUtil;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;

/**
 * Listener that opens the SMS chat for the selected number.
 */
public class DialCallClickListener implements View.OnClickListener {
    public final PhoneItemClickListener holder;

    public DialCallClickListener(PhoneItemClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        PhoneCallUtil.openSmsChat(holder.callback.activity, PrivateContactDetailActivity.getPhoneNumber(holder.callback.activity));
    }
}
