/*
 * Broadcast receiver that matches the intent action string against friend, invitation, contact,
 * order-result and phone-number actions and calls static helpers on FriendActivity to reload,
 * refresh or re-check state. Several branches also write the InNOFriend setting through DBSetting.
 * The order-result branch reads order extras, updates the stored order with
 * TelviVexTableOperation, then picks what to reload from the order status. Any action not listed
 * here is ignored.
 */
package app.friends.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.telvivex.db.DBSetting;
import app.telvivex.db.TelviVexTableOperation;

import ws.cysano.im.ui.newfriends.FriendActivity;

public class FriendActivityReceiver extends BroadcastReceiver {

    public final FriendActivity activity;

    public FriendActivityReceiver(FriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // intent.getAction() is called again here; it returns the same string already held in
        // action.
        if (BroadcastActions.actionUpdateFriendsAvatar.equals(intent.getAction())) {
            FriendActivity.invokeLoadFriends(activity);
        } else if (BroadcastActions.actionUpdateFriendsData.equals(action)) {
            // Assigning kIDs and refreshing the friend list happen only while the list is visible.
            // The middle layout is shown in every case.
            if (FriendActivity.isTabVisible(activity)) {
                // assignKIds runs only when getPhoneNumbers() is non-null, and always before
                // invokeRefreshFriendsView in this branch.
                if (AppState.getInstance().getPhoneNumbers() != null)
                    AppState.getInstance().assignKIds(AppState.getInstance().getPhoneNumbers());
                FriendActivity.invokeRefreshFriendsView(activity);
            }
            FriendActivity.invokeShowMiddleLayout(activity);
        } else if (BroadcastActions.actionUpdateInvitatefriendData.equals(intent.getAction())) {
            // actionUpdateInvitatefriendData, actionUpdatePrivateContactInfo and actionUpdateCircleNewData
            // all hide the no-friend layout, clear the guide flag and save InNOFriend as true.
            FriendActivity.getNoFriendLayout(activity).setVisibility(View.GONE);
            FriendActivity.setShowingGuide(activity, false);
            DBSetting.saveSetting("InNOFriend", true, activity);
            if (FriendActivity.isTabVisible(activity)) {
                // The invite list is replaced with the app state's groups before the view refresh,
                // and the adapter is notified last.
                FriendActivity.setInviteFriendList(activity, FriendActivity.getAppState(activity).getGroups());
                FriendActivity.invokeRefreshFriendsView(activity);
                FriendActivity.getFriendAdapter(activity).notifyDataSetChanged();
            }
        } else if (BroadcastActions.actionBeDeactivated.equals(action)) {
            // The userId extra is copied only when extras exist; onFriendAdded runs either way, so
            // with no extras it sees whichever added id was set before.
            if (intent.getExtras() != null) {
                FriendActivity.setAddedUserId(activity, intent.getExtras().getLong("userId"));
            }
            FriendActivity.onFriendAdded(activity);

        } else if (BroadcastActions.actionUpdatePrivateContactInfo.equals(action)) {
            FriendActivity.getNoFriendLayout(activity).setVisibility(View.GONE);
            FriendActivity.setShowingGuide(activity, false);
            DBSetting.saveSetting("InNOFriend", true, activity);
            FriendActivity.invokeRefreshFriendsView(activity);

        } else if (BroadcastActions.actionUpdateCircleNewData.equals(action)) {
            FriendActivity.getNoFriendLayout(activity).setVisibility(View.GONE);
            FriendActivity.setShowingGuide(activity, false);
            DBSetting.saveSetting("InNOFriend", true, activity);
            FriendActivity.invokeRefreshFriendsView(activity);

        } else if ("ws.cysano.im.model.constant.GET_ORDER_RESULT".equals(action)) {
            // command_tag defaults to -1, so a broadcast without it, or with any value other than
            // 1, does nothing.
            int commandId = intent.getIntExtra("command_tag", -1);
            if (commandId == 1) {
                long orderNo = intent.getLongExtra("orderNO", -1);
                // -1 stands for a missing orderNO; such a broadcast stops before touching the
                // querying set.
                if (orderNo == -1) {
                    return;
                }
                // The order number is removed from the querying set as soon as a valid orderNO
                // arrives, whether the result flag is true or false.
                FriendActivity.getQueryingTradeNos(activity).remove(orderNo);
                boolean result = intent.getBooleanExtra("result", false);
                if (result) {
                    int status = intent.getIntExtra("orderStatus", -1);
                    // A missing orderStatus returns without updating the stored order or reloading
                    // anything.
                    if (status == -1) {
                        return;
                    }
                    // callPlanId defaults to 0 and coupon to null when absent; both go straight
                    // into updateOrder along with the user id as a string.
                    int callplanid = intent.getIntExtra("callPlanId", 0);
                    String strfromdb = intent.getStringExtra("coupon");

                    TelviVexTableOperation.updateOrder(String.valueOf(AppState.getInstance().getUserId()), orderNo, status, callplanid, strfromdb, null, null, 1);
                    // Status 0 and 3 reload both the list and the balance, 2 reloads only the
                    // list, and any other status, such as 1, falls back to invokeCheckPhoneValid.
                    if (status == 0) {
                        FriendActivity.invokeGetTelviVexList(activity);
                        FriendActivity.invokeGetMyBalance(activity);

                    } else if (status == 2) {
                        FriendActivity.invokeGetTelviVexList(activity);

                    } else if (status == 3) {
                        FriendActivity.invokeGetTelviVexList(activity);
                        FriendActivity.invokeGetMyBalance(activity);

                    } else {
                        FriendActivity.invokeCheckPhoneValid(activity);
                    }
                } else {
                    // A false or missing result flag also triggers the phone-validity check, with
                    // no update to the stored order.
                    FriendActivity.invokeCheckPhoneValid(activity);

                }
            }

        } else if ("ws.cysano.im.model.constant.REFRESH_PHONE_NUMBER".equals(action)) {
            FriendActivity.invokeCheckPhoneValid(activity);
        } else if ("action_guide_page_friend_view_change".equals(action)) {
            // nothing to do for this action
        }
    }
}
