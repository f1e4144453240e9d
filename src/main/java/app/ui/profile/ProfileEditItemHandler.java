/*
 * Handles server replies for the single-item profile edit screen. Code 14 with errCode 0 stores
 * the server's version code and saves the profile. It then closes the loading dialog, stores the
 * profile again through the activity and finishes the screen. Code 22 closes the dialog and shows
 * tip 5 when the update failed. Messages with any other code are ignored.
 */
package app.ui.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ws.cysano.im.JucoreAdp.Types.DataStructs.UpdateProfileResponse;
import ws.cysano.im.ui.user.MyProfileEditItemActivity;

public class ProfileEditItemHandler extends Handler {

    public final MyProfileEditItemActivity activity;

    public ProfileEditItemHandler(MyProfileEditItemActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 14:
                Bundle bundle = message.getData();
                if (bundle != null) {
                    UpdateProfileResponse response = (UpdateProfileResponse) bundle
                            .getSerializable("updateProfileResponse");
                    // A null response or a nonzero errCode leaves the screen open, with its
                    // loading dialog still showing.
                    if (response != null && response.errCode == 0) {
                        int serverVersionCode = response.LatestProfileVerCode;
                        MyProfileEditItemActivity.getUserProfile(activity).versionCode = serverVersionCode;
                        MyProfileEditItemActivity.getUserProfile(activity).save(activity);
                        if (MyProfileEditItemActivity.getLoadingDialog(activity) != null
                                && MyProfileEditItemActivity.getLoadingDialog(activity).isShowing()) {
                            MyProfileEditItemActivity.getLoadingDialog(activity).dismiss();
                        }
                        MyProfileEditItemActivity.storeProfile(activity);
                        // finish comes after both saves, so the screen closes only once the
                        // profile has been written.
                        activity.finish();
                    }
                }
                break;
            case 22: // we should notice users, some wrong happened
                if (MyProfileEditItemActivity.getLoadingDialog(activity) != null
                        && MyProfileEditItemActivity.getLoadingDialog(activity).isShowing()) {
                    MyProfileEditItemActivity.getLoadingDialog(activity).dismiss();
                }
                Bundle data = message.getData();
                // Tip 5 needs OnUpdateFail to be true, but the dialog is dismissed either way.
                if (data.getBoolean("OnUpdateFail")) {
                    MyProfileEditItemActivity.showTip(activity, 5);
                }
                break;
        }
    }
}
