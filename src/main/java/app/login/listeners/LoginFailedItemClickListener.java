/*
 * Handles taps on the failed-login list. It opens the location of the tapped entry unless the
 * entry's point is exactly 0,0 or the restricted-region check returns false.
 */
package app.login.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.net.task.LocationInfo;
import ws.cysano.im.ui.login_registe.LoginFailedListActivity;

public class LoginFailedItemClickListener implements AdapterView.OnItemClickListener {
    public final LoginFailedListActivity activity;

    public LoginFailedItemClickListener(LoginFailedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tap position indexes straight into the failed-login list, so the list and the
        // adapter must stay in the same order, and each element must be a LocationInfo.
        LocationInfo location = (LocationInfo) LoginFailedListActivity.getFailedLogins(activity).get(position);
        if (location.point.getLatitude() == 0 && location.point.getLongitude() == 0) {
            return;
        }
        if (!LoginFailedListActivity.checkRestrictedRegion(activity)) {
            return;
        }
        LoginFailedListActivity.openLocationFor(activity, location);
    }
}
