/*
 * Listens for one broadcast action while the test dial screen is open. When it arrives and the
 * hideTestMode setting is true, it opens HideSetActivity with isSetted true and finishes the test
 * dial activity. Otherwise it does nothing.
 */
package k.a.a.l.dialtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.telvivex.db.SettingPrefs;

import ws.cysano.im.ui.hidemode.HideSetActivity;
import ws.cysano.im.ui.hidemode.TestDialActivity;

public class TestDialReceiver extends BroadcastReceiver {
    public final TestDialActivity activity;

    public TestDialReceiver(TestDialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action is compared first, so the setting is read only for matching broadcasts.
        if (action.equals("ws.cysano.im.action.APP_LAUNCH_CALL_CATCHED")
                && SettingPrefs.getBoolean2("hideTestMode", activity)) {
            Intent hideSetIntent = new Intent(activity, HideSetActivity.class);
            hideSetIntent.putExtra("isSetted", true);
            activity.startActivity(hideSetIntent);
            activity.finish();
        }
    }

}
