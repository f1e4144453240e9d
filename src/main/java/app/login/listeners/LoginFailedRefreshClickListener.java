/*
 * Deletes every stored failed login and, only if the delete reports success, clears the history
 * display and swaps the clear-all button for the empty view. A failed delete leaves the screen
 * unchanged.
 */
package app.login.listeners;

import android.view.View;

import app.telvivex.db.FailedLoginTable;
import ws.cysano.im.ui.login_registe.LoginFailedListActivity;

public class LoginFailedRefreshClickListener implements View.OnClickListener {
    public final LoginFailedListActivity activity;

    public LoginFailedRefreshClickListener(LoginFailedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean result = FailedLoginTable.deleteAllFailedLogins(activity);
        if (result) {
            LoginFailedListActivity.startClearAllHistory(activity);
            LoginFailedListActivity.getClearAllButton(activity).setVisibility(View.GONE);
            LoginFailedListActivity.getNoHistoryView(activity).setVisibility(View.VISIBLE);
        }
    }
}
