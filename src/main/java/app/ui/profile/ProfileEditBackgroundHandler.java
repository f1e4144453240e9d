/*
 * Handler that sets the back button of the profile edit screen back to its default back_icon
 * drawable whenever it receives a message.
 */
package app.ui.profile;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.user.MyProfileEditActivity;
import ws.cysano.sentry.R;

/**
 * Resets the background of the back button.
 */
public class ProfileEditBackgroundHandler extends Handler {

    public final MyProfileEditActivity activity;

    public ProfileEditBackgroundHandler(MyProfileEditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // The message's what and data are not read, so any message sent to this handler triggers
        // the same reset.
        MyProfileEditActivity.getBackButton(activity).setBackgroundResource(R.drawable.back_icon);
    }
}
