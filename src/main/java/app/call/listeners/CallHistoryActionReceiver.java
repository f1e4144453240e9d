package app.call.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import app.core.account.AccountConstants;
import app.ui.dialog2.CustomDialog;
import app.util.DateTextUtil;
import ws.cysano.im.ui.call.CallHistoryManagerActivity;
import ws.cysano.im.ui.telvivex.PrivateDialActivity;
import ws.cysano.sentry.R;

/**
 * Broadcast receiver of CallHistoryManagerActivity that handles:
 * - Call history updates (PSTN, VoIP) and private contact info updates
 * - Package detail responses
 * - Friend data updates
 * - Connection state changes
 * - Main tab host switch
 * - Action view triggers
 */
public class CallHistoryActionReceiver extends BroadcastReceiver {

    public final CallHistoryManagerActivity activity;

    public CallHistoryActionReceiver(CallHistoryManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // History or private contact changes reload behind a loading dialog.
        if (action.equals("ws.cysano.im.model.constant.ACTION_UPDATE_PSTN_CALL_HISTORY")
                || action.equals("ws.cysano.im.model.constant.ACTION_UPDATE_VOIP_CALL_HISTORY")
                || action.equals(BroadcastActions.actionUpdatePrivateContactInfo)) {
            activity.showLoadingDialog();
            activity.reloadData();
        } else if (action.equals("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS")) {
            activity.reloadData();
            activity.cleanUp();
        } else if (action.equals(BroadcastActions.actionUpdateFriendsData)) {
            activity.reloadData();
        } else if (BroadcastActions.actionConnectState.equals(action)) {
            activity.updateConnectionView(activity.getConnectionState());
        } else if ("ws.cysano.im.model.constant.ACTION_SWITCH_MAIN_TAB_HOST".equals(action)) {
            activity.exitEditMode();
        } else if (!"action_guide_page_call_view_change".equals(action)
                && AccountConstants.ACTION_TRIGGER_ACTION_VIEW.equals(action)) {
            final String phoneNumber = intent.getStringExtra(AccountConstants.EXTRA_PHONE_NUMBER);

            // An empty number behaves like a tap on the dial button.
            if (DateTextUtil.isEmpty(phoneNumber)) {
                activity.dialPadLayout.performClick();
            } else {
                // The dial screen opens prefilled only when the account is online (isBusy).
                // Otherwise a network error dialog is shown instead.
                if (activity.appState.isBusy) {
                    final Intent dialIntent = new Intent(activity, PrivateDialActivity.class);
                    dialIntent.putExtra("localPhoneNumber", phoneNumber);
                    activity.startActivity(dialIntent);
                    // This is applied right after startActivity so that it belongs to this
                    // transition.
                    activity.requestCallPermission(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    final CustomDialog dialog = new CustomDialog(activity);
                    dialog.setTitle(R.string.net_error_title);
                    dialog.showMessageResource(R.string.net_error2);
                    dialog.showSingleButton(R.string.ok, null);
                    dialog.show();
                }
            }
        }
    }
}
