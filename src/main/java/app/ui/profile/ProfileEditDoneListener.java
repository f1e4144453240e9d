package app.ui.profile;

import android.view.View;

import ws.cysano.im.ui.user.MyProfileEditActivity;

/**
 * Handles a click event that closes the profile edit screen.
 */
public class ProfileEditDoneListener implements View.OnClickListener {

    public final MyProfileEditActivity activity;

    public ProfileEditDoneListener(MyProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MyProfileEditActivity.invokeSaveProfile(activity);
        activity.finish();
    }
}
