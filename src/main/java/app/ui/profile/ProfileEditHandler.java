/*
 * Handles server replies for the profile edit screen, choosing the work by message code. Code 14
 * handles a profile update and codes 15 and 21 handle an avatar upload and delete, and each acts
 * only on success. Code 22 handles a failure. Codes 15 and 21 both save the photo, refresh the
 * profile and send an avatar-change broadcast, but in a different order. Messages with any other
 * code fall through the switch with no effect.
 */
package app.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.broadcast.BroadcastActions;
import app.core.AppState;

import ws.cysano.im.JucoreAdp.Types.DataStructs.UpdateProfileResponse;
import ws.cysano.im.ui.user.MyProfileEditActivity;

/**
 * Responsible to handle message parsing in the MyProfileEdit screen.
 */
public class ProfileEditHandler extends Handler {

    /**
     * The screen whose profile, user manager, loading dialog and head image state every case reads
     * and writes.
     */
    public final MyProfileEditActivity activity;

    public ProfileEditHandler(MyProfileEditActivity activity) {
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
                    // Only errCode 0 counts as success. A null response or any other code changes
                    // nothing, and the loading dialog stays shown.
                    if (response != null && response.errCode == 0) {

                        // The local profile takes the latest version code the server reported
                        // before it is saved, so the saved copy carries that version.
                        int serverVersionCode = response.LatestProfileVerCode;
                        MyProfileEditActivity.getProfile(activity).versionCode = serverVersionCode;
                        MyProfileEditActivity.getProfile(activity).save(activity);
                        // The account is set from the same profile object only after it has been
                        // saved.
                        MyProfileEditActivity.getUserManager(activity)
                                .setAccount(MyProfileEditActivity.getProfile(activity));
                        // Checks that the dialog is not null and is showing before dismissing it,
                        // because the dialog may not exist.
                        if (MyProfileEditActivity.getLoadingDialog(activity) != null
                                && MyProfileEditActivity.getLoadingDialog(activity).isShowing()) {
                            MyProfileEditActivity.getLoadingDialog(activity).dismiss();
                        }

                        // Saving and returning run only after the dialog is closed, and only on
                        // success.
                        MyProfileEditActivity.invokeSaveProfile(activity);
                        MyProfileEditActivity.invokeReturnToFriend(activity);
                    }
                }
                break;
            case 15:
                // Unlike case 14, there is no bundle null check here. Message.getData() creates an
                // empty Bundle when none is set, so a missing key just gives a null response.
                UpdateProfileResponse response = (UpdateProfileResponse) message.getData()
                        .getSerializable("updateHeadImgResponse");
                if (response != null && response.errCode == 0) {
                    // Writes the held head image bytes to the temp photo path before the profile
                    // is refreshed and the broadcast is sent.
                    MyProfileEditActivity.getProfile(activity).savePhoto(
                            MyProfileEditActivity.getHeadImageBytes(activity),
                            MyProfileEditActivity.getTempPhotoPath(), activity);
                    MyProfileEditActivity.invokeUpdateProfile(activity);
                    Intent intent = new Intent(BroadcastActions.actionUpdateFriendsAvatar);
                    // setPackage limits the broadcast to receivers in this app's own package.
                    intent.setPackage(AppState.getInstance().getContext().getPackageName());
                    AppState.getInstance().getContext().sendBroadcast(intent);
                }
                break;
            case 21:
                // getBoolean returns false when the key is absent, so a message without the flag
                // does nothing.
                if (message.getData().getBoolean("deleteSuccess")) {
                    // The photo save and broadcast match case 15, but here the profile update runs
                    // after the broadcast rather than before it.
                    MyProfileEditActivity.getProfile(activity).savePhoto(
                            MyProfileEditActivity.getHeadImageBytes(activity),
                            MyProfileEditActivity.getTempPhotoPath(), activity);
                    Intent intent = new Intent(BroadcastActions.actionUpdateFriendsAvatar);
                    intent.setPackage(AppState.getInstance().getContext().getPackageName());
                    AppState.getInstance().getContext().sendBroadcast(intent);
                    MyProfileEditActivity.invokeUpdateProfile(activity);
                }
                break;
            case 22://we should notice users, some wrong happened
                // The loading dialog is dismissed whether or not the failure flag is set.
                if (MyProfileEditActivity.getLoadingDialog(activity) != null
                        && MyProfileEditActivity.getLoadingDialog(activity).isShowing()) {
                    MyProfileEditActivity.getLoadingDialog(activity).dismiss();
                }
                Bundle data = message.getData();
                // Result dialog 5 appears only when OnUpdateFail is true; otherwise the failure
                // ends silently once the dialog is closed.
                if (data.getBoolean("OnUpdateFail")) {
                    MyProfileEditActivity.invokeShowResultDialog(activity, 5);
                }
                break;
        }
    }
}
