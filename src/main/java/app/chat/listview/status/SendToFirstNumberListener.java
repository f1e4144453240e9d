/*
 * Handles the second button of the single-number send dialog: it opens the chat with the
 * destination from the first listed number through BriveToDialogs.openChatWithNumber.
 */
package app.chat.listview.status;

import android.content.Context;
import android.view.View;

import java.util.List;

import ws.cysano.im.telvivex.bean.PhoneBean;

public final class SendToFirstNumberListener implements View.OnClickListener {
    public final List phoneBeans;
    public final Context context;
    public final String phoneNumber;

    public SendToFirstNumberListener(List phoneBeans, Context context, String phoneNumber) {
        this.phoneBeans = phoneBeans;
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View v) {
        if (phoneBeans != null) {
            // get(0) needs a non-empty list; BriveToDialogs builds this listener only when exactly
            // one number remains.
            PhoneBean localPhoneBean = (PhoneBean) phoneBeans.get(0);
            if (localPhoneBean != null) {
                // The raw number is parsed as the sender and the formatted one is used in the
                // stored notification.
                BriveToDialogs.openChatWithNumber(context, phoneNumber, localPhoneBean.phoneNumber, localPhoneBean.getFormattedNumber());
            }
        }
    }
}
