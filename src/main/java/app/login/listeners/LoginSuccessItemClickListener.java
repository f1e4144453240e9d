/*
 * Opens the location of a tapped successful-login record, unless the record has no coordinates or
 * the activity's region check fails.
 */
package app.login.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.net.task.UsageStats;
import ws.cysano.im.ui.login_registe.LoginSuccessListActivity;

public class LoginSuccessItemClickListener implements AdapterView.OnItemClickListener {
    public final LoginSuccessListActivity activity;

    public LoginSuccessItemClickListener(LoginSuccessListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the activity's record list directly, so that list must line up with the
        // adapter's rows.
        UsageStats stats = (UsageStats) LoginSuccessListActivity.getRecords(activity).get(position);
        // Latitude and longitude both exactly 0 count as no location; a record at 0, 5 still
        // opens.
        if (stats.location.getLatitude() == 0 && stats.location.getLongitude() == 0) {
            return;
        }
        if (!LoginSuccessListActivity.checkRestrictedRegion(activity)) {
            return;
        }

        LoginSuccessListActivity.openLocationFor(activity, stats);
    }
}
