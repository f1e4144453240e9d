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
                    if (response != null && response.errCode == 0) {

                        int serverVersionCode = response.LatestProfileVerCode;
                        MyProfileEditActivity.getProfile(activity).versionCode = serverVersionCode;
                        MyProfileEditActivity.getProfile(activity).save(activity);
                        MyProfileEditActivity.getProfileCache(activity)
                                .setProfile(MyProfileEditActivity.getProfile(activity));
                        if (MyProfileEditActivity.getProgressDialog(activity) != null
                                && MyProfileEditActivity.getProgressDialog(activity).isShowing()) {
                            MyProfileEditActivity.getProgressDialog(activity).dismiss();
                        }

                        MyProfileEditActivity.hideSoftInput(activity);
                        MyProfileEditActivity.refreshViews(activity);
                    }
                }
                break;
            case 15:
                UpdateProfileResponse response = (UpdateProfileResponse) message.getData()
                        .getSerializable("updateHeadImgResponse");
                if (response != null && response.errCode == 0) {
                    MyProfileEditActivity.getProfile(activity).updateHeadImage(
                            MyProfileEditActivity.getHeadImage(activity),
                            MyProfileEditActivity.getHeadImageName(), activity);
                    MyProfileEditActivity.refreshHeadImage(activity);
                    Intent intent = new Intent(BroadcastActions.actionUpdateFriendsAvatar);
                    intent.setPackage(AppState.getInstance().getContext().getPackageName());
                    AppState.getInstance().getContext().sendBroadcast(intent);
                }
                break;
            case 21:
                if (message.getData().getBoolean("deleteSuccess")) {
                    MyProfileEditActivity.getProfile(activity).updateHeadImage(
                            MyProfileEditActivity.getHeadImage(activity),
                            MyProfileEditActivity.getHeadImageName(), activity);
                    Intent intent = new Intent(BroadcastActions.actionUpdateFriendsAvatar);
                    intent.setPackage(AppState.getInstance().getContext().getPackageName());
                    AppState.getInstance().getContext().sendBroadcast(intent);
                    MyProfileEditActivity.refreshHeadImage(activity);
                }
                break;
            case 22://we should notice users, some wrong happened
                if (MyProfileEditActivity.getProgressDialog(activity) != null
                        && MyProfileEditActivity.getProgressDialog(activity).isShowing()) {
                    MyProfileEditActivity.getProgressDialog(activity).dismiss();
                }
                Bundle data = message.getData();
                if (data.getBoolean("OnUpdateFail")) {
                    MyProfileEditActivity.showNoticeDialog(activity, 5);
                }
                break;
        }
    }
}
