/*
 * Handles the email confirmation activity's profile-update replies on a Handler: a successful
 * reply saves the user profile and closes the activity with RESULT_OK, otherwise the profile's
 * email goes back to the value getOldEmail returns.
 */
package app.vault.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ws.cysano.im.JucoreAdp.Types.DataStructs.UpdateProfileResponse;
import ws.cysano.im.ui.others.EmailSetActivity;
import ws.cysano.im.ui.others.vault.VaultEmailSetConfirmActivity;

public class EmailSetConfirmHandler extends Handler {
    public final VaultEmailSetConfirmActivity activity;
    
    public EmailSetConfirmHandler(VaultEmailSetConfirmActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        UpdateProfileResponse updateProfileResponse;

        switch (msg.what) {
        // Message 14 carries an UpdateProfileResponse in its data bundle; errCode 0 counts as
        // success and any other value reverts the email.
        case 14:

            Bundle b = msg.getData();
            updateProfileResponse = (UpdateProfileResponse) b.getSerializable("updateProfileResponse");
            if (updateProfileResponse.errCode == 0) {
                Intent intent = new Intent(activity, EmailSetActivity.class);
                VaultEmailSetConfirmActivity.getUserProfile(activity).saveProfile(activity);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                VaultEmailSetConfirmActivity.getUserProfile(activity).email = VaultEmailSetConfirmActivity.getOldEmail(activity);
            }
            break;

        // Message 22 only reverts the email, and skips that when no profile is present.
        case 22:
            if (VaultEmailSetConfirmActivity.getUserProfile(activity) != null)
                VaultEmailSetConfirmActivity.getUserProfile(activity).email = VaultEmailSetConfirmActivity.getOldEmail(activity);
            break;
        }
    }
}
