/*
 * Click handler that saves the current user's label under the super-password setting key and then
 * opens ConfirmEmailActivity for a result.
 */
package app.account.listeners;

import android.content.Intent;
import android.view.View;

import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import ws.cysano.im.ui.my_account.ConfirmEmailActivity;
import ws.cysano.im.ui.my_account.MyAccountActivity;

/**
 * Email click listener for an account.
 */
public class ConfirmEmailClickListener implements View.OnClickListener {

    private final MyAccountActivity activity;
    /**
     * Holds the last launched intent; it starts null and is replaced on each click.
     */
    private Intent intent;

    public ConfirmEmailClickListener(MyAccountActivity activity) {
        this.activity = activity;
        this.intent = null;
    }

    @Override
    public void onClick(View v) {
        String userNumber = MyAccountActivity.getAppState(activity).getCurrentUser().label;
        // The label is saved before the email screen starts, so it is already in settings when
        // that screen runs.
        SettingDatabase.saveSetting(SettingPrefs.passwordOnSettingSuperPasswordKey, userNumber, activity);
        intent = new Intent(activity, ConfirmEmailActivity.class);
        // Request code 1 identifies this launch in the activity's onActivityResult.
        activity.startActivityForResult(intent, 1);
    }
}
