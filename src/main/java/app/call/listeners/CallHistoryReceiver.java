/*
 * Reacts to broadcasts for the call history screen. Each action string picks a path: reload the
 * fragment's records, update its connection state, leave edit mode, or handle a private dial
 * request. All work goes through static helpers on CallHistoryManagerFragment, applied to the held
 * fragment. For a private dial request, an empty number opens the dial pad. When AppState's isBusy
 * is true, the number goes to PrivateDialActivity; otherwise a network error dialog appears.
 */
package app.call.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastActions;
import app.core.account.AccountConstants;
import app.ui.dialog2.CustomDialog;
import app.util.DateTextUtil;
import ws.cysano.im.ui.call.CallHistoryManagerFragment;
import ws.cysano.im.ui.telvivex.PrivateDialActivity;
import ws.cysano.sentry.R;

public class CallHistoryReceiver extends BroadcastReceiver {
    public final CallHistoryManagerFragment fragment;

    public CallHistoryReceiver(CallHistoryManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // History or private contact changes reload behind a loading dialog. The other reloads in
        // this method show none.
        if (action.equals("ws.cysano.im.model.constant.ACTION_UPDATE_PSTN_CALL_HISTORY")
                || action.equals("ws.cysano.im.model.constant.ACTION_UPDATE_VOIP_CALL_HISTORY")
                || action.equals(BroadcastActions.actionUpdatePrivateContactInfo)) {
            CallHistoryManagerFragment.showLoadingDialog(fragment);
            CallHistoryManagerFragment.reloadRecords(fragment);
        } else if (action.equals("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS")) {
            // Package detail updates reload the records and then call handleEmptyHistory, in that
            // order.
            CallHistoryManagerFragment.reloadRecords(fragment);
            CallHistoryManagerFragment.handleEmptyHistory(fragment);
        } else if (action.equals(BroadcastActions.actionUpdateFriendsData)) {
            // Changed friend data reloads without a loading dialog.
            CallHistoryManagerFragment.reloadRecords(fragment);
        } else if (BroadcastActions.actionConnectionStateChanged.equals(action)) {
            // The state passed on is read back from the fragment itself, not from the intent's
            // extras.
            CallHistoryManagerFragment.onConnectionStateChanged(fragment,
                    CallHistoryManagerFragment.getConnectionState(fragment));
        } else if ("ws.cysano.im.model.constant.ACTION_SWITCH_MAIN_TAB_HOST".equals(action)) {
            // Switching the main tab makes the fragment leave edit mode.
            CallHistoryManagerFragment.exitEditMode(fragment);
        } else if (!"action_guide_page_call_view_change".equals(action) && AccountConstants.ACTION_PRIVATE_DIAL.equals(action)) {
            String phoneNumber = intent.getStringExtra(AccountConstants.EXTRA_PHONE_NUMBER);
            // With no number, the dial pad layout is clicked programmatically so that its own
            // click handler runs.
            if (DateTextUtil.isEmpty(phoneNumber)) {
                CallHistoryManagerFragment.getDialPadLayout(fragment).performClick();
            } else if (CallHistoryManagerFragment.getAppState(fragment).isBusy) {
                // The number reaches PrivateDialActivity under the localPhoneNumber key.
                Intent toPrivateDialIntent = new Intent(fragment.getActivity(), PrivateDialActivity.class);
                toPrivateDialIntent.putExtra("localPhoneNumber", phoneNumber);
                fragment.startActivity(toPrivateDialIntent);
                // The slide animation is set right after startActivity so it applies to this
                // transition.
                CallHistoryManagerFragment.startTransitionAnim(fragment, R.anim.push_left_in, R.anim.push_left_out);
            } else {
                // When isBusy is false, no dial happens and a single-button network error dialog
                // is shown, with a null listener on its OK button.
                CustomDialog mDialog = new CustomDialog(fragment.getActivity());
                mDialog.setTitle(R.string.net_error_title);
                mDialog.showMessageResource(R.string.net_error2);
                mDialog.showSingleButton(R.string.ok, null);
                mDialog.show();
            }
        }
    }
}
