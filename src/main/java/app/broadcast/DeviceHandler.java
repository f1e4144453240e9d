/*
 * Handles messages for an AccountReset owner: what 16 is relayed as an empty message to
 * AccountReset.uiHandler, and what 3 reads restDeviceCount and, when it is above zero, clears
 * saved settings and resets the ready, verified and state fields, then runs cleanup if the owner's
 * deactivate result is 0 or sign-out otherwise. Other what values are ignored.
 */
package app.broadcast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.core.AppState;
import app.telvivex.db.SettingPrefs;

public class DeviceHandler extends Handler {


    public final AccountReset owner;
    public DeviceHandler(AccountReset owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)    {

        switch(msg.what)
        {
            case 16: {
                AccountReset.uiHandler.sendEmptyMessage(16);
                break;
            }
            // Device Count
            case 3: {
                Bundle data = msg.getData();
                // getInt yields 0 for a missing key, so an absent count behaves like 0 and nothing
                // is reset.
                int restDeviceCount = data.getInt("restDeviceCount");
                if (restDeviceCount > 0) {
                    SettingPrefs.clearAll(AccountReset.getContext(owner));
                    AccountReset.getUserData(owner).isReady = false;
                    AccountReset.getUserData(owner).isVerified = false;
                    AppState.getInstance().state = 0;
                    if (AccountReset.getDeactivateResult(owner) == 0) {
                        // Do clean
                        AccountReset.triggerCleanup(owner);
                    } else
                        // Sign out
                        AccountReset.triggerSignOut(owner);
                }
                break;
            }
        }
    }
}
