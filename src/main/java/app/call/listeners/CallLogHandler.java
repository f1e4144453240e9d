/*
 * Handler that drives the call-log screen from message codes, reading and writing the activity's
 * state through its static accessors. Codes 1 and 2 each mark one of two loads as finished, and
 * whichever arrives second triggers a single outside refresh, guarded by the data-loaded flag.
 * Code 3 pushes the current log lists into the two list views and sets the clear button's
 * visibility. Other codes are ignored.
 */
package app.call.listeners;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.ui.adapters.CallLogAdapter;
import ws.cysano.im.ui.call.CallLogActivity;

public class CallLogHandler extends Handler {
    public final CallLogActivity activity;

    public CallLogHandler(CallLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                CallLogActivity.setAllLoaded(activity, true);
                // Example: if 2 arrived earlier, current is already loaded, so this message
                // refreshes; if not, message 2 will do it when it comes. The data-loaded flag
                // keeps a repeated message from refreshing twice.
                if (CallLogActivity.getCurrentLoaded(activity) && !CallLogActivity.getDataLoaded(activity)) {
                    CallLogActivity.setDataLoaded(activity, true);
                    CallLogActivity.refreshFromOutside(activity);
                }
                break;
            case 2:
                CallLogActivity.setCurrentLoaded(activity, true);
                if (CallLogActivity.getAllLoaded(activity) && !CallLogActivity.getDataLoaded(activity)) {
                    CallLogActivity.setDataLoaded(activity, true);
                    CallLogActivity.refreshFromOutside(activity);
                }
                break;
            case 3:
                if (CallLogActivity.getLoadingDialog(activity) != null) {
                    if (CallLogActivity.getLoadingDialog(activity).isShowing()) {
                        CallLogActivity.getLoadingDialog(activity).dismiss();
                    }
                }
                // The first time, each adapter is created and attached to its list view. Later
                // times swap the existing adapter's callLogs list and notify it, keeping the same
                // adapter. The boolean marks the all-logs adapter (true) against the contact one
                // (false).
                if (CallLogActivity.getAllAdapter(activity) == null) {
                    CallLogActivity.setAllAdapter(activity, new CallLogAdapter(CallLogActivity.getAllLogs(activity),
                            true, CallLogActivity.getPhotoLoader(activity), activity));
                    CallLogActivity.getAllListView(activity).setAdapter(CallLogActivity.getAllAdapter(activity));
                } else {
                    CallLogActivity.getAllAdapter(activity).callLogs = CallLogActivity.getAllLogs(activity);
                    CallLogActivity.getAllAdapter(activity).notifyDataSetChanged();
                }
                if (CallLogActivity.getCurrentAdapter(activity) == null) {
                    CallLogActivity.setCurrentAdapter(activity, new CallLogAdapter(CallLogActivity.getContactLogs(activity),
                            false, CallLogActivity.getPhotoLoader(activity), activity));
                    CallLogActivity.getCurrentListView(activity).setAdapter(CallLogActivity.getCurrentAdapter(activity));
                } else {
                    CallLogActivity.getCurrentAdapter(activity).callLogs = CallLogActivity.getContactLogs(activity);
                    CallLogActivity.getCurrentAdapter(activity).notifyDataSetChanged();
                }
                // 是否显示清空呼叫历史按钮
                if ((CallLogActivity.getShowAll(activity) &&
                        CallLogActivity.getAllLogs(activity).isEmpty())
                        || (!CallLogActivity.getShowAll(activity) &&
                        CallLogActivity.getContactLogs(activity).isEmpty())) {
                    // The button hides when the list for the tab picked by the show-all flag is
                    // empty. For example, show-all with no logs hides it, and contact view with no
                    // contact logs hides it.
                    CallLogActivity.getClearButton(activity).setVisibility(View.INVISIBLE);
                } else {
                    CallLogActivity.getClearButton(activity).setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
