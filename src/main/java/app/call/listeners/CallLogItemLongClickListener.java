/*
 * Long-press handler that stores the pressed row's position as the pending action and opens the
 * clear dialog with argument 2; returning true consumes the event, so no ordinary click follows.
 */
package app.call.listeners;

import android.view.View;
import android.widget.AdapterView;

import ws.cysano.im.ui.call.CallLogActivity;

public class CallLogItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final CallLogActivity activity;

    public CallLogItemLongClickListener(CallLogActivity callLogActivity) {
        activity = callLogActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        CallLogActivity.setPendingAction(activity, position);
        CallLogActivity.showClearDialogFor(activity, 2);
        return true;
    }
}
