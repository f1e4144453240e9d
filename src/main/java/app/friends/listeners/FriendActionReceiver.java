/*
 * Broadcast receiver that turns app-wide actions into refreshes of the friends fragment: avatar
 * updates, friend list reloads, clearing the empty-friends view, reinitialising data after
 * deactivation, and handling the results of phone-number order queries. For an order result it
 * removes the trade number from the fragment's set of queried numbers, writes the new status to
 * the database, and then fetches the balance or the number list, or rechecks trades, depending on
 * the status. Several branches touch the fragment's views and activity, so those must exist when a
 * broadcast arrives.
 */
package app.friends.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;

import ws.cysano.im.ui.newfriends.FriendFragment;

public class FriendActionReceiver extends BroadcastReceiver {
    public final FriendFragment fragment;

    public FriendActionReceiver(FriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BroadcastActions.actionUpdateFriendsAvatar.equals(intent.getAction())) {
            FriendFragment.callUpdateAvatar(fragment);
        } else if (BroadcastActions.actionUpdateFriendsData.equals(action)) {
            // Id reassignment and the reload happen only when refresh is enabled; the middle
            // layout below is shown either way.
            if (FriendFragment.isRefreshEnabled(fragment)) {
                if (AppState.getInstance().getPhoneNumbers() != null) {
                    // Ids are reassigned from the stored phone numbers only when that list exists.
                    AppState.getInstance().assignKIds(AppState.getInstance().getPhoneNumbers());
                }
                FriendFragment.callReloadFriendLists(fragment);
            }
            FriendFragment.callShowMiddleLayout(fragment);
        } else if (BroadcastActions.actionUpdateInvitatefriendData.equals(intent.getAction())) {
            // Hides the empty-friends view and the request layout and stores InNOFriend as true.
            // The private-contact and circle branches below repeat these three steps.
            FriendFragment.getNoFriendLayout(fragment).setVisibility(View.GONE);
            FriendFragment.callToggleRequestLayout(fragment, false);
            SettingDatabase.saveSetting("InNOFriend", true, fragment.getActivity());
            if (FriendFragment.isRefreshEnabled(fragment)) {
                // Replaces the fragment's invite list with the app state's groups before
                // reloading, then notifies the adapter so the list redraws.
                FriendFragment.setInviteFriends(fragment, FriendFragment.getAppState(fragment).getGroups());
                FriendFragment.callReloadFriendLists(fragment);
                FriendFragment.getFriendAdapter(fragment).notifyDataSetChanged();
            }
        } else if (BroadcastActions.actionBeDeactivated.equals(action)) {
            // The target id is set only when extras are present; getLong gives 0 if the userId key
            // is missing. Friend data is initialised in either case.
            if (intent.getExtras() != null) {
                FriendFragment.setTargetId(fragment, (intent.getExtras().getLong("userId")));
            }
            FriendFragment.callInitFriendData(fragment);
        } else if (BroadcastActions.actionUpdatePrivateContactInfo.equals(action)) {
            FriendFragment.getNoFriendLayout(fragment).setVisibility(View.GONE);
            FriendFragment.callToggleRequestLayout(fragment, false);
            SettingDatabase.saveSetting("InNOFriend", true, fragment.getActivity());
            FriendFragment.callReloadFriendLists(fragment);
        } else if (BroadcastActions.actionUpdateCircleNewData.equals(action)) {
            FriendFragment.getNoFriendLayout(fragment).setVisibility(View.GONE);
            FriendFragment.callToggleRequestLayout(fragment, false);
            SettingDatabase.saveSetting("InNOFriend", true, fragment.getActivity());
            FriendFragment.callReloadFriendLists(fragment);
        } else if ("ws.cysano.im.model.constant.GET_ORDER_RESULT".equals(action)) {
            // Only command tag 1 is handled; a missing tag reads as -1 and the broadcast is
            // dropped.
            int commandTag = intent.getIntExtra("command_tag", -1);
            if (commandTag == 1) {
                long tradeNO = intent.getLongExtra("orderNO", -1);
                // A missing order number reads as -1, and handling ends here.
                if (tradeNO != -1) {
                    // Removing the number before looking at the result lets PollOrderRunnable
                    // query it again on a later pass, whatever the outcome below.
                    FriendFragment.getFriendIdSet(fragment).remove(tradeNO);
                    boolean result = intent.getBooleanExtra("result", false);
                    if (result) {
                        int orderStatus = intent.getIntExtra("orderStatus", -1);
                        // A successful result without an orderStatus extra reads as -1, changes
                        // nothing and triggers no follow-up.
                        if (orderStatus != -1) {
                            // callPlanId defaults to 0 when absent, and coupon is null when
                            // absent.
                            int planId = intent.getIntExtra("callPlanId", 0);
                            String coupon = intent.getStringExtra("coupon");
                            TelviVexTableOperation.updatePhoneNumberStatus(String.valueOf(AppState.getInstance().getUserId()),
                                    tradeNO, orderStatus, planId, coupon, null, null, 1);

                            // Statuses 0 and 3 refresh the balance and the number list, 2
                            // refreshes only the balance, and any other status, such as 1, reruns
                            // the trade status check.
                            switch (orderStatus) {
                                case 0:
                                    FriendFragment.callFetchBalance(fragment);
                                    FriendFragment.callFetchTelviVexList(fragment);
                                    break;
                                case 2:
                                    FriendFragment.callFetchBalance(fragment);
                                    break;
                                case 3:
                                    FriendFragment.callFetchBalance(fragment);
                                    FriendFragment.callFetchTelviVexList(fragment);
                                    break;
                                default:
                                    FriendFragment.callCheckTradeStatus(fragment);
                                    break;
                            }

                        }
                    } else {
                        // fail status
                        FriendFragment.callCheckTradeStatus(fragment);
                    }
                }
            }
        } else if ("ws.cysano.im.model.constant.REFRESH_PHONE_NUMBER".equals(action)) {
            // A phone-number refresh request only reruns the trade status check.
            FriendFragment.callCheckTradeStatus(fragment);
        } else {
            "action_guide_page_friend_view_change".equals(action);
        }
    }
}
