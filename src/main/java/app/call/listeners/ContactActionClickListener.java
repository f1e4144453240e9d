/*
 * Routes a tap to one of two fragment screens, based on the PhoneBean given at construction.
 */
package app.call.listeners;

import android.view.View;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.call.CallHistoryManagerFragment;

/**
 * Opens the private number manager for a phone of type 4, otherwise the get-number screen.
 */
public class ContactActionClickListener implements View.OnClickListener {
    public final CallHistoryManagerFragment fragment;
    /**
     * May be null; a null bean is treated like any sortOrder other than 4.
     */
    public final PhoneBean phoneBean;

    public ContactActionClickListener(CallHistoryManagerFragment fragment, PhoneBean phoneBean) {
        this.fragment = fragment;
        this.phoneBean = phoneBean;
    }

    @Override
    public void onClick(View v) {
        // The null check comes first, so a missing bean leads to openGetPhoneNumber instead of a
        // NullPointerException.
        if (phoneBean != null && 4 == phoneBean.sortOrder) {
            CallHistoryManagerFragment.openTelviVexManager(fragment);
        } else {
            CallHistoryManagerFragment.openGetPhoneNumber(fragment);
        }
    }
}
