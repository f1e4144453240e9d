package app.call.listeners;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.core.account.AccountConstants;
import app.core.AlertHelper;
import app.telvivex.db.SettingDatabase;
import ws.cysano.im.ui.call.CallHistoryManagerActivity;
import ws.cysano.sentry.R;

/**
 * Handler of CallHistoryManagerActivity for record loading, edit mode and refresh messages.
 */
public class CallHistoryHandler extends Handler {

    public final CallHistoryManagerActivity activity;

    public CallHistoryHandler(CallHistoryManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        boolean neverRequire;

        switch (msg.what) {
            // arg1 is the active private-number count, arg2 the friend count, and obj the domain name.
            case 1:
                neverRequire = SettingDatabase.getBooleanSetting(AccountConstants.KEY_NEVER_REQUIRE,
                        activity);
                activity.selectedPhoneIndex = msg.arg1;
                final int allCount = msg.arg2;
                final String dateString = (String) msg.obj;
                // The no-call layout comes before any list refresh. It shows either with the
                // guide inactive and no intro or invite shown, or with the guide active and resume
                // not shown. It never shows under the never-require setting, while another dialog
                // is up, or once records exist.
                if (!neverRequire
                        && !AlertHelper.isGuideActive(activity)
                        && !AlertHelper.isIntroShown()
                        && !AlertHelper.isInviteShown()
                        && !AlertHelper.isDialogShowing()
                        && !activity.hasRecords()) {
                    activity.showNoCallLayout();
                } else if (!neverRequire
                        && AlertHelper.isGuideActive(activity)
                        && !AlertHelper.isResumeShown()
                        && !AlertHelper.isDialogShowing()
                        && !activity.hasRecords()) {
                    activity.showNoCallLayout();
                } else if (activity.selectedPhoneIndex > 0 && allCount <= 0) {
                    activity.refreshList();
                } else if (activity.selectedPhoneIndex <= 0 && allCount > 0) {
                    activity.applyRefresh(activity.selectedPhoneIndex, allCount,
                            dateString, activity.editMode, activity.tabIndex);
                } else {
                    activity.refreshList();
                }
                activity.dismissLoadingDialog();
                break;

            case 2:
                activity.dismissLoadingDialog();
                break;

            // 3 leaves edit mode: it hides the clear button and shows the Edit label. 4 does the
            // reverse. Both hand the edit mode to the adapter.
            case 3:
                activity.topLayoutLeft.setVisibility(View.GONE);
                activity.rightTv.setText(R.string.edit);
                activity.callHistoryAdapter.setEditMode(activity.editMode);
                break;

            case 4:
                activity.topLayoutLeft.setVisibility(View.VISIBLE);
                activity.rightTv.setText(R.string.done);
                activity.callHistoryAdapter.setEditMode(activity.editMode);
                break;

            case 5:
                activity.callHistoryAdapter.setItems(
                        activity.allRecords, activity.editMode, activity.tabIndex);
                activity.updateEmptyState(activity.allRecords);
                break;

            case 6:
                activity.callHistoryAdapter.setItems(
                        activity.missedRecords, activity.editMode, activity.tabIndex);
                activity.updateEmptyState(activity.missedRecords);
                break;

            // 7 clears both lists. 8 clears only the missed list.
            case 7:
                activity.allRecords.clear();
                activity.missedRecords.clear();
                activity.callHistoryAdapter.clearItems();
                activity.exitEditMode();
                activity.sendHistoryUpdateBroadcast();
                activity.reloadData();
                activity.dismissLoadingDialog();
                break;

            case 8:
                activity.missedRecords.clear();
                activity.callHistoryAdapter.clearItems();
                activity.exitEditMode();
                activity.sendHistoryUpdateBroadcast();
                activity.reloadData();
                activity.dismissLoadingDialog();
                break;

            case 9:
                // 9 reroutes through 5 (all records) or 6 (missed records) as a new message. Any
                // other tabIndex does nothing.
                if (activity.tabIndex == 0) {
                    activity.handler.sendEmptyMessage(5);
                } else if (activity.tabIndex == 1) {
                    activity.handler.sendEmptyMessage(6);
                }
                break;

            // Both codes refresh the connection banner.
            case 100000:
            case 555819300:
                activity.updateConnectionView(activity.getConnectionState());
                break;

            default:
                break;
        }
    }
}
