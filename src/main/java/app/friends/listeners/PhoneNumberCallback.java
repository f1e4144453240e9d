/*
 * Permission-result callback that, on completion, starts a private call to the stored phone number
 * with its PhoneBean through the fragment. The flagged completion variant is empty, so only
 * onComplete starts a call.
 */
package app.friends.listeners;

import app.perm.PermissionHelper;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.newfriends.FriendFragment;

public class PhoneNumberCallback implements PermissionHelper.ResultCallback {
    public final FriendFragment fragment;
    public final String phoneNumber;
    public final PhoneBean phoneBean;

    public PhoneNumberCallback(FriendFragment fragment, String phoneNumber, PhoneBean phoneBean) {
        this.fragment = fragment;
        this.phoneNumber = phoneNumber;
        this.phoneBean = phoneBean;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        FriendFragment.callStartPrivateCall(fragment, phoneNumber, phoneBean);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean secondaryFlag) {
    }
}
