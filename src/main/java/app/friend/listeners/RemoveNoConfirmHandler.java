/*
 * Handler for the unlink-phone-number result: a what-26 message either removes the number from the
 * account, clears matched friends, resets the country settings and restarts at the main screen, or
 * shows a failure toast.
 */
package app.friend.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.countrycode.Country;
import app.core.ActivityStack;
import app.core.AppState;
import app.telvivex.db.MatchedFriendDao;
import app.telvivex.db.SettingPrefs;
import app.util.PhoneCallUtil;

import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.friends.RemoveNOConfirmActivity;
import ws.cysano.sentry.R;

public class RemoveNoConfirmHandler extends Handler {

    public final RemoveNOConfirmActivity activity;

    public RemoveNoConfirmHandler(RemoveNOConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored; the outcome rests on the "unregister" flag, which reads
        // false when absent.
        if (msg.what == 26) {
            Bundle data = msg.getData();
            boolean unregister = data.getBoolean("unregister");

            if (unregister) {
                // drop the linked phone number from the stored account
                RemoveNOConfirmActivity.setAccount(activity, AppState.getInstance(activity).getAccount());
                RemoveNOConfirmActivity.getAccount(activity).phoneNumber = null;
                RemoveNOConfirmActivity.getAccount(activity).save(activity);
                // Handing the edited account back to AppState after saving keeps the in-memory
                // account matching the saved one.
                AppState.getInstance(activity).setAccount(RemoveNOConfirmActivity.getAccount(activity));
                MatchedFriendDao.deleteByAuthorityId(AppState.getInstance().getUserId(), activity);
                // Country settings fall back to the device's detected default, and concatenation
                // turns each value into a string.
                Country country = PhoneCallUtil.detectDefaultCountry(activity);
                SettingPrefs.putString2("domainName", "" + country.domainName, activity);
                SettingPrefs.putString2("phoneCode", "" + country.phoneCode, activity);

                Toast.makeText(activity, R.string.cancel_link_phone_number_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(activity, MainActivity.class);
                intent.putExtra("toFriends", true);
                intent.putExtra("enterMyAccountActivity", true);
                // The tracked activities are closed first, and MainActivity is then started from
                // this activity's context.
                ActivityStack.getInstance().finishAll();
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, R.string.cancel_link_phone_number_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
