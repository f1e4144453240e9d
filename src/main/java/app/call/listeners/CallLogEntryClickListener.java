/*
 * Deletes the call record picked by an earlier long press, then refreshes the activity. The stored
 * pending position selects from the all-log list or the contact log list, depending on the
 * show-all flag.
 */
package app.call.listeners;

import android.view.View;

import app.core.call.CallRecord;
import ws.cysano.im.ui.call.CallLogActivity;

public class CallLogEntryClickListener implements View.OnClickListener {
    public final CallLogActivity activity;

    public CallLogEntryClickListener(CallLogActivity callLogActivity) {
        activity = callLogActivity;
    }

    @Override
    public void onClick(View view) {
        CallRecord record;

        if (CallLogActivity.getShowAll(activity)) {
            // In show-all mode the pending position indexes the all-log list directly; a position
            // outside the list returns at once, with no deletion and no refresh.
            if (CallLogActivity.getPendingAction(activity) < 0 ||
                    CallLogActivity.getPendingAction(activity) >= CallLogActivity.getAllLogs(activity).size()) {
                return;
            }
            record = CallLogActivity.getAllLogs(activity).get(CallLogActivity.getPendingAction(activity));
        } else {
            // In contact mode the position is shifted down by one, so position 0 is ignored and
            // position 3 picks contact log index 2.
            if (CallLogActivity.getPendingAction(activity) - 1 < 0 ||
                    CallLogActivity.getPendingAction(activity) - 1 >= CallLogActivity.getContactLogs(activity).size()) {
                return;
            }
            record = CallLogActivity.getContactLogs(activity).get(CallLogActivity.getPendingAction(activity) - 1);
        }

        // Whichever branch runs, the refresh below follows; only the branch that deletes by record
        // id goes straight to the log source.
        if (record.state != 1 && record.syncState == 0) {
            CallLogActivity.handleKexinIdFor(activity, record.recordId);
        } else {
            CallLogActivity.getAllLogSource(activity).deleteById(record.recordId, activity);
        }
        CallLogActivity.refreshFromOutside(activity);
    }
}
