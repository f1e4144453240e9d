/*
 * Closes the expired-backup screen on tap and returns RESULT_OK with an empty Intent to the
 * activity that started it for a result.
 */
package app.cloud.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.cloud.CloudBackupExpiredCancelBackupActivity;

public class CloudBackupExpiredCloseClickListener implements View.OnClickListener {

    public final CloudBackupExpiredCancelBackupActivity activity;

    public CloudBackupExpiredCloseClickListener(final CloudBackupExpiredCancelBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // setResult has to run before finish, or the caller would not receive this result.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

}
