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
            // arg1 is the missed count, arg2 the total count, and obj the date string.
            case 1:
                neverRequire = SettingDatabase.getBooleanSetting(AccountConstants.KEY_NEVER_REQUIRE,
                        activity);
                activity.missedCount = msg.arg1;
                final int allCount = msg.arg2;
                final String dateString = (String) msg.obj;
                // The required dialog comes before any list refresh. It shows either with the
                // guide inactive and no intro or invite shown, or with the guide active and resume
                // not shown. It never shows under the never-require setting, while another dialog
                // is up, or in edit mode.
                if (!neverRequire
                        && !AlertHelper.isGuideActive(activity)
                        && !AlertHelper.isIntroShown()
                        && !AlertHelper.isInviteShown()
                        && !AlertHelper.isDialogShowing()
                        && !activity.isEditModeActive) {
                    activity.showRequiredDialog();
                } else if (!neverRequire
                        && AlertHelper.isGuideActive(activity)
                        && !AlertHelper.isResumeShown()
                        && !AlertHelper.isDialogShowing()
                        && !activity.isEditModeActive) {
                    activity.showRequiredDialog();
                } else if (activity.missedCount > 0 && allCount <= 0) {
                    activity.refreshTabs();
                } else if (activity.missedCount <= 0 && allCount > 0) {
                    activity.refreshRecords(activity.missedCount, allCount,
                            dateString, activity.tabFilter, activity.displayMode);
                } else {
                    activity.refreshTabs();
                }
                activity.refreshView();
                break;

            case 2:
                activity.refreshView();
                break;

            // 3 leaves edit mode: it hides the bottom bar and shows the Edit label. 4 does the
            // reverse. Both reapply the current tab filter.
            case 3:
                activity.bottomLayout.setVisibility(View.GONE);
                activity.viewHolder.editButton.setText(R.string.edit);
                activity.viewHolder.recordList.setFilter(activity.tabFilter);
                break;

            case 4:
                activity.bottomLayout.setVisibility(View.VISIBLE);
                activity.viewHolder.editButton.setText(R.string.done);
                activity.viewHolder.recordList.setFilter(activity.tabFilter);
                break;

            case 5:
                activity.viewHolder.recordList.setRecords(
                        activity.allRecords, activity.tabFilter, activity.displayMode);
                activity.showRecordList(activity.allRecords);
                break;

            case 6:
                activity.viewHolder.recordList.setRecords(
                        activity.missedRecords, activity.tabFilter, activity.displayMode);
                activity.showRecordList(activity.missedRecords);
                break;

            // 7 clears both lists. 8 clears only the missed list.
            case 7:
                activity.allRecords.clear();
                activity.missedRecords.clear();
                activity.viewHolder.recordList.clearRecords();
                activity.refreshHeader();
                activity.refreshTopBar();
                activity.refreshFooter();
                activity.refreshView();
                break;

            case 8:
                activity.missedRecords.clear();
                activity.viewHolder.recordList.clearRecords();
                activity.refreshHeader();
                activity.refreshTopBar();
                activity.refreshFooter();
                activity.refreshView();
                break;

            case 9:
                // 9 reroutes through 5 (all records) or 6 (missed records) as a new message. Any
                // other displayMode does nothing.
                if (activity.displayMode == 0) {
                    activity.getHandler().sendEmptyMessage(5);
                } else if (activity.displayMode == 1) {
                    activity.getHandler().sendEmptyMessage(6);
                }
                break;

            // Both codes trigger the same list refresh.
            case 100000:
            case 555819300:
                activity.updateRecordList(activity.getRecordsForDisplay());
                break;

            default:
                break;
        }
    }
}
