/*
 * Handler for the second reset screen that maps message codes to UI and flow steps. Code 5 cancels
 * loading, 60 shows a disabled countdown label, 50 restores the enabled send button, and 100000
 * reacts to a connection result. Codes 50 and 60 undo each other's enabled state, text and colour,
 * so the last one received decides how the send control looks.
 */
package app.account.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ws.cysano.im.JucoreAdp.Types.DataStructs.ClientConnectedIndication;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordSecondActivity;
import ws.cysano.sentry.R;

public class ResetSecondHandler extends Handler {
    public final ReSetSuperPasswordSecondActivity activity;

    public ResetSecondHandler(ReSetSuperPasswordSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 5:
                ReSetSuperPasswordSecondActivity.accessCancelLoading(activity);
                break;
            case 50:
                // enable "Send secret question" button
                ReSetSuperPasswordSecondActivity.getSendAnswer2EmailLayout(activity).setEnabled(true);
                ReSetSuperPasswordSecondActivity.getSendAnswer2EmailTv(activity).setText(activity.getString(R.string.Key_6131_send_secret_question));
                ReSetSuperPasswordSecondActivity.getSendAnswer2EmailTv(activity).setTextColor(activity.getResources().getColor(R.color.contact_text_color_blue));
                break;
            case 60:
                ReSetSuperPasswordSecondActivity.getSendAnswer2EmailLayout(activity).setEnabled(false);
                int count = msg.arg1;
                // With arg1 30 the label shows the send-again string formatted with "30", in light
                // gray, while the layout stays disabled.
                ReSetSuperPasswordSecondActivity.getSendAnswer2EmailTv(activity).setText(activity.getString(R.string.Key_6132_send_secret_question_again, String.valueOf(count)));
                ReSetSuperPasswordSecondActivity.getSendAnswer2EmailTv(activity).setTextColor(activity.getResources().getColor(R.color.contact_text_color_light_gray));
                break;
            case 100000:
                // The connection result travels as a Serializable under the "connect" key of the
                // message bundle.
                Bundle data = msg.getData();
                ClientConnectedIndication ind = (ClientConnectedIndication) data.getSerializable("connect");
                int result = ind.result;
                // Secure info is requested only when the result is 0 and verification is pending;
                // clearing the flag first means a later connect message does not request it a
                // second time.
                if (result == 0 && ReSetSuperPasswordSecondActivity.isVerifying(activity)) {
                    ReSetSuperPasswordSecondActivity.setVerifying(activity,false);
                    ReSetSuperPasswordSecondActivity.accessRequestSecureInfo(activity);
                }
                break;
        }
    }
}
