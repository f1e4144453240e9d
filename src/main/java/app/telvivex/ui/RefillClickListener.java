/*
 * Button listener that holds one phone entry and, on click, passes it to the activity's
 * suspendNumber method; the clicked view is not consulted.
 */
package app.telvivex.ui;

import android.view.View;
import android.view.View.OnClickListener;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity;

import static ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity.suspendNumber;

public class RefillClickListener implements OnClickListener {

    public final PrivatePhoneNumberSelectToUseForRestActivity activity;
    /**
     * Bound when the listener is created, so each row needs its own listener instance.
     */
    public final PhoneBean phone;

    public RefillClickListener(PrivatePhoneNumberSelectToUseForRestActivity activity, PhoneBean phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onClick(View v) {
        suspendNumber(activity, phone);
    }

}
