/*
 * Permission callback that, once the request completes, starts a private call from the detail-show
 * activity with the phone bean captured at construction.
 */
package app.contacts.handler;

import app.perm.PermissionHelper;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.contacts.ContactsDetailsShowActivity1;

/**
 * Permission result callback that calls with the given phone bean.
 */
public class PhoneBeanConfirmListener implements PermissionHelper.ResultCallback {
    public final ContactsDetailsShowActivity1 activity;
    public final PhoneBean bean;

    public PhoneBeanConfirmListener(ContactsDetailsShowActivity1 activity, PhoneBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result is not checked; completion alone starts the call, while the flagged variant
        // does nothing.
        ContactsDetailsShowActivity1.startPrivateCall(activity, bean);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flag) {
        // No-op
    }
}
