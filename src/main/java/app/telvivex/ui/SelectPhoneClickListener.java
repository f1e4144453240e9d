/*
 * Click listener bound to one phone entry; on click it hands that entry to updateNumberSettingFor
 * on the picker activity, ignoring which view was clicked.
 */
package app.telvivex.ui;

import android.view.View;
import android.view.View.OnClickListener;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;

import static ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity.updateNumberSettingFor;

public class SelectPhoneClickListener implements OnClickListener {

    public final PrivatePhoneNumberSelectToUseActivity activity;
    /**
     * Fixed at construction, so each row gets its own listener.
     */
    public final PhoneBean phone;

    public SelectPhoneClickListener(PrivatePhoneNumberSelectToUseActivity activity, PhoneBean phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onClick(View v) {
        updateNumberSettingFor(activity, phone);
    }

}
