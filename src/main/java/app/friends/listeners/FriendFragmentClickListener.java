/*
 * Sends clicks from the friend screen's header rows by view id. The profile row opens profile
 * editing for a result, the dial row starts a private call or explains why it cannot, and the
 * disconnect row starts a reconnect. A 1000 ms fast-click check runs before any branch, and the
 * profile row adds a second check with the default interval. Navigation goes through the
 * fragment's pending-intent holder. The dialog's OK button hands off to
 * OpenTelviVexManagerListener, which reaches the fragment through this listener's field.
 */
package app.friends.listeners;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import app.analytics.ActivityTracker;
import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;
import app.util.Logger;
import app.util.TelviVexUtils;

import ws.cysano.im.ui.newfriends.FriendFragment;
import ws.cysano.im.ui.telvivex.PrivateDialActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.user.MyProfileEditActivity;
import ws.cysano.sentry.R;

/**
 * Routes clicks on the friend fragment header (buy private number, disconnect, call) to the
 * appropriate navigation or state changes.
 */
public class FriendFragmentClickListener implements View.OnClickListener {
    public final FriendFragment fragment;

    public FriendFragmentClickListener(FriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Returns early when ClickGuard reports a fast click for a 1000 ms interval, before any
        // view id is looked at.
        if (ClickGuard.isFastClick(1000L)) {
            return;
        }

        switch (view.getId()) {
            case R.id.friends_child_relative:
                if (ClickGuard.isFastClick()) {
                    return;
                } else {
                    ActivityTracker.setPagePrefix("ppnBuy_from_my_profile");
                    FriendFragment.setPendingIntent(fragment, new Intent(fragment.getActivity(), MyProfileEditActivity.class));
                    // Request code 2 tells this launch apart in the fragment's result callback.
                    fragment.startActivityForResult(FriendFragment.getPendingIntent(fragment), 2);
                }
                break;
            case R.id.friends_dial_child_relative: // private number call
                // Users with a private number go to the dialer only if the query_min lookup for
                // the current user returns at least one phone. Otherwise a tip dialog is shown,
                // unless the suspended-phone check handles the click first.
                if (FriendFragment.getFriendAdapter(fragment).hasTelviVex()) {
                    ArrayList phoneListWithAvailableMin = TelviVexTableOperation.getPhoneBeans(String.valueOf(AppState.getInstance().getUserId()), "query_min");
                    Logger.info("FriendFragment", "phoneListWithAvailableMin:" + phoneListWithAvailableMin.size());
                    if (phoneListWithAvailableMin.size() > 0) {
                        Intent openNumberIntent = new Intent(fragment.getActivity(), PrivateDialActivity.class);
                        fragment.startActivity(openNumberIntent);
                    } else {
                        // A true result from the suspended-phone check ends the click with no
                        // dialog.
                        if (TelviVexUtils.checkSuspendedPhones(fragment.getActivity())) {
                            return;
                        }
                        CustomDialog dialog = new CustomDialog(fragment.getActivity());
                        dialog.setTitle(R.string.main_system_tip);
                        dialog.showMessageResource(R.string.friend_all_phone_usedup_expired);
                        dialog.showSingleButton(R.string.ok, new OpenTelviVexManagerListener(this));
                        dialog.show();
                    }
                } else {
                    // Without a private number, the manager opens only when isBusy is set and the
                    // feature check does not stop it. With isBusy false, a network error dialog
                    // appears instead.
                    if (AppState.getInstance().isBusy) {
                        if (TelviVexUtils.isFeatureDisabled(fragment.getActivity())) {
                            return;
                        }
                        FriendFragment.setPendingIntent(fragment, new Intent(fragment.getActivity(), PrivatePhoneNumberManagerActivity.class));
                        fragment.startActivity(FriendFragment.getPendingIntent(fragment));
                    } else {
                        CustomDialog dialog = new CustomDialog(fragment.getActivity());
                        dialog.setTitle(R.string.net_error_title);
                        dialog.showMessageResource(R.string.net_error2);
                        dialog.showSingleButton(R.string.ok, null);
                        dialog.show();
                    }
                }
                break;
            case R.id.myfriend_disconnect_btn_relative:
                // 处理断线重连
                if (FriendFragment.getAppState(fragment).connectionState == 0 && FriendFragment.getAppState(fragment).reconnectEnabled) {
                    FriendFragment.callCheckConnection(fragment);
                    FriendFragment.getDisconnectTextView(fragment).setText(R.string.friends_connecting);
                }
                break;
            default:
                break;
        }

    }

}
