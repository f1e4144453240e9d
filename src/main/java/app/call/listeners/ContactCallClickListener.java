/*
 * Click listener that opens the private number manager when its PhoneBean has sortOrder 4. In
 * every other case, including a null bean, it opens the get-number screen.
 */
package app.call.listeners;

import android.view.View;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.call.CallHistoryManagerFragment;

public class ContactCallClickListener implements View.OnClickListener {
    public final CallHistoryManagerFragment fragment;
    public final PhoneBean bean;

    public ContactCallClickListener(CallHistoryManagerFragment fragment, PhoneBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        // Checking for null before reading sortOrder keeps a missing bean on the get-number path.
        if (bean != null && 4 == bean.sortOrder) {
            CallHistoryManagerFragment.openTelviVexManager(fragment);
        } else {
            CallHistoryManagerFragment.openGetPhoneNumber(fragment);
        }
    }
}
