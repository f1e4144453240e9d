/*
 * Routes taps on the contact search screen, after a rapid-click guard, to one of three actions:
 * private dialing, reconnecting to the server, or editing one's own profile. For dialing, when
 * TelviVex is present, the user's phone records decide the target: the dial screen if the
 * "query_min" query returns any phone, otherwise a notice whose OK opens the number manager.
 * Without TelviVex, the manager opens directly or a network error dialog shows.
 */
package app.friends.listeners;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;
import app.util.Logger;
import app.util.TelviVexUtils;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;
import ws.cysano.im.ui.telvivex.PrivateDialActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.user.MyProfileEditActivity;
import ws.cysano.sentry.R;

public class SearchContactClickListener3 implements View.OnClickListener {
    public final SearchContactFriendActivity activity;

    public SearchContactClickListener3(SearchContactFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (ClickGuard.isRapidClick(1000)) {
            return;
        }
        switch (view.getId()) {
            case R.id.friends_dial_child_relative:
                if (SearchContactFriendActivity.getTelviVexHelper(activity).hasTelviVex()) {
                    // Phone beans are queried for the current user id with the "query_min" key,
                    // and a non-empty list sends the user to the dial screen.
                    ArrayList phoneListWithAvailableMin = TelviVexTableOperation.getPhoneBeans(String.valueOf(AppState.getInstance().getUserId()), "query_min");
                    Logger.info("FriendActivity", "phoneListWithAvailableMin:" + phoneListWithAvailableMin.size());
                    if (phoneListWithAvailableMin.size() > 0) {
                        Intent mainIntent = new Intent(activity, PrivateDialActivity.class);
                        activity.startActivity(mainIntent);
                    } else {
                        // When checkSuspendedPhones returns true, the used-up notice dialog is
                        // skipped.
                        if (TelviVexUtils.checkSuspendedPhones(activity)) {
                            return;
                        }
                        CustomDialog dialog = new CustomDialog(activity);
                        dialog.setTitle(R.string.main_system_tip);
                        dialog.showMessageResource(R.string.friend_all_phone_usedup_expired);
                        dialog.showSingleButton(R.string.ok, new SearchContactNumberManagerClickListener(this));
                        dialog.show();
                    }
                } else {
                    // With isBusy set, the number manager opens unless isFeatureDisabled stops it.
                    // With isBusy cleared, a network error dialog shows instead.
                    if (AppState.getInstance().isBusy) {
                        if (TelviVexUtils.isFeatureDisabled(activity)) {
                            return;
                        }
                        Intent mainIntent = new Intent(activity, PrivatePhoneNumberManagerActivity.class);
                        SearchContactFriendActivity.setPendingIntent(activity, mainIntent);
                        activity.startActivity(SearchContactFriendActivity.getPendingIntent(activity));
                        return;
                    }
                    CustomDialog dialog = new CustomDialog(activity);
                    dialog.setTitle(R.string.net_error_title);
                    dialog.showMessageResource(R.string.net_error2);
                    dialog.showSingleButton(R.string.ok, null);
                    dialog.show();
                }
                break;
            case R.id.myfriend_disconnect_btn_relative:
                // Reconnecting runs only when state is 0 and sync is done, and the label switches
                // to connecting right after the request.
                if (SearchContactFriendActivity.getAppState(activity).state == 0
                        && SearchContactFriendActivity.getAppState(activity).isSyncDone) {
                    SearchContactFriendActivity.reconnectServer(activity);
                    SearchContactFriendActivity.getConnectionTextView(activity).setText(R.string.friends_connecting);
                }
                break;
            case R.id.friends_child_relative:
                // The profile editor opens for result with request code 2 unless ClickGuard
                // reports clicks blocked.
                if (!ClickGuard.isClickBlocked()) {
                    Intent i = new Intent(activity, MyProfileEditActivity.class);
                    SearchContactFriendActivity.setPendingIntent(activity, i);
                    activity.startActivityForResult(SearchContactFriendActivity.getPendingIntent(activity), 2);
                }
                break;
            default:
                break;
        }

    }

}
