/*
 * Click handler that deletes every entry through the activity's all-log source, then refreshes the
 * activity so the emptied list is shown.
 */
package app.call.listeners;

import android.view.View;

import ws.cysano.im.ui.call.CallLogActivity;

public class CallLogActionClickListener implements View.OnClickListener {
    public final CallLogActivity activity;

    public CallLogActionClickListener(CallLogActivity callLogActivity) {
        activity = callLogActivity;
    }

    @Override
    public void onClick(View view) {
        CallLogActivity.getAllLogSource(activity).deleteAll(activity);
        CallLogActivity.refreshFromOutside(activity);
    }
}
