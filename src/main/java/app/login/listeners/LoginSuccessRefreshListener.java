/*
 * On click, deletes the current user's successful-login records and switches the screen to its
 * empty state when the delete reports success. It then reloads the list from the table into the
 * adapter in every case.
 */
package app.login.listeners;

import android.view.View;

import app.telvivex.db.SuccessLoginTable;
import app.core.AppState;
import ws.cysano.im.ui.login_registe.LoginSuccessListActivity;

public class LoginSuccessRefreshListener implements View.OnClickListener {
    public final LoginSuccessListActivity activity;

    public LoginSuccessRefreshListener(LoginSuccessListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppState appData = AppState.getInstance();
        int cmdTagUserID = appData.getUserId();
        // Records are chosen by the user id held in AppState.
        boolean Result = SuccessLoginTable.deleteSuccessLoginsByAuthority(cmdTagUserID, activity);

        if (Result) {
            LoginSuccessListActivity.startClearAllHistory(activity);
            LoginSuccessListActivity.getClearAllButton(activity).setVisibility(View.GONE);
            LoginSuccessListActivity.getNoHistoryView(activity).setVisibility(View.VISIBLE);
        }

        // The reload also runs when the delete fails, so the list shows whatever the table still
        // holds.
        LoginSuccessListActivity.setRecords(activity, SuccessLoginTable.getSuccessLogins(activity, cmdTagUserID, null));
        LoginSuccessListActivity.getAdapter(activity).setData(LoginSuccessListActivity.getRecords(activity));
        LoginSuccessListActivity.getAdapter(activity).notifyDataSetChanged();
    }
}
