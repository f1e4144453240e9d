/*
 * Routes clicks on three views of the friends screen: reconnecting, opening the profile editor,
 * and the private-number dial entry. Every click first passes ClickGuard's 1000 ms frequency
 * check. The dial entry then branches on whether the adapter has a TelviVex number, whether any
 * stored phone still has minutes, and on AppState's isBusy flag, ending in PrivateDialActivity,
 * PrivatePhoneNumberManagerActivity or a dialog. Intents for the profile editor and the number
 * manager are stored on FriendActivity through setCurrentIntent before being started.
 */
package app.friends.listeners;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import app.util.TelviVexUtils;
import app.analytics.ActivityTracker;
import app.util.ClickGuard;
import app.util.Logger;
import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.newfriends.FriendActivity;
import ws.cysano.im.ui.telvivex.PrivateDialActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.user.MyProfileEditActivity;
import ws.cysano.sentry.R;

public class FriendActivityClickListener implements View.OnClickListener {

    public final FriendActivity activity;

    public FriendActivityClickListener(FriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The guard covers every view id, so a second tap on any handled view within the guard
        // window is dropped.
        if (ClickGuard.isTooFrequent(1000L)) {
            return;
        }
        switch (view.getId()) {
            case R.id.myfriend_disconnect_btn_relative: {
                // Reconnect only when the app state is 0 and sync is done; otherwise the tap is
                // ignored and the label keeps its text.
                if (FriendActivity.getAppState(activity).state == 0 && FriendActivity.getAppState(activity).isSyncDone) {
                    FriendActivity.invokePingServer(activity);
                    FriendActivity.getDisconnectText(activity).setText(R.string.friends_connecting);
                }
                break;
            }
            case R.id.friends_child_relative: {
                // A second, parameterless guard for this entry only, checked after the frequency
                // guard.
                if (ClickGuard.isRepeatedClick()) {
                    return;
                }
                ActivityTracker.setPagePrefix("ppnBuy_from_my_profile");
                // Request code 2 lets FriendActivity's result handling recognise the return from
                // the profile editor.
                FriendActivity.setCurrentIntent(activity, new Intent(activity, MyProfileEditActivity.class));
                activity.startActivityForResult(FriendActivity.getCurrentIntent(activity), 2);
                break;
            }
            case R.id.friends_dial_child_relative: {
                boolean isPpnAvailable = FriendActivity.getFriendAdapter(activity).hasTelviVex();
                if (isPpnAvailable) {
                    String currentUserId = String.valueOf(AppState.getInstance().getUserId());
                    // Phones stored for the current user under the query_min selector; a non-empty
                    // list opens the dialer straight away.
                    ArrayList phoneListWithAvailableMin = TelviVexTableOperation.getPhoneBeans(currentUserId, "query_min");
                    Logger.info("FriendActivity", "phoneListWithAvailableMin:" + phoneListWithAvailableMin.size());
                    if (phoneListWithAvailableMin.size() > 0) {
                        Intent intent = new Intent(activity, PrivateDialActivity.class);
                        activity.startActivity(intent);
                    } else {
                        // When the suspended-phone check returns true, no dialog is shown here.
                        boolean hasSuspended = TelviVexUtils.checkSuspendedPhones(activity);
                        if (hasSuspended) {
                            return;
                        }
                        CustomDialog dialog = new CustomDialog(activity);
                        dialog.setTitle(R.string.main_system_tip);
                        dialog.showMessageResource(R.string.friend_all_phone_usedup_expired);
                        // Pressing OK opens the number manager through
                        // FriendPhoneNumberClickListener, which reads this listener's activity.
                        dialog.showSingleButton(R.string.ok, new FriendPhoneNumberClickListener(this));
                        dialog.show();
                    }
                } else {
                    // With isBusy false a network error dialog is shown instead of opening the
                    // manager.
                    if (!AppState.getInstance().isBusy) {
                        CustomDialog dialog2 = new CustomDialog(activity);
                        dialog2.setTitle(R.string.net_error_title);
                        dialog2.showMessageResource(R.string.net_error2);
                        dialog2.showSingleButton(R.string.ok, null);
                        dialog2.show();
                    } else {
                        // A true result from isFeatureDisabled stops before the manager is
                        // started.
                        boolean isDisabled = TelviVexUtils.isFeatureDisabled(activity);
                        if (isDisabled) {
                            return;
                        }
                        FriendActivity.setCurrentIntent(activity, new Intent(activity, PrivatePhoneNumberManagerActivity.class));
                        activity.startActivity(FriendActivity.getCurrentIntent(activity));
                    }
                }
                break;
            }
        }
    }
}
