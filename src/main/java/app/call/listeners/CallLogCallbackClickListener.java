package app.call.listeners;

import android.view.View;

import ws.cysano.im.ui.call.CallLogActivity;

public class CallLogCallbackClickListener implements View.OnClickListener {
    public final CallLogActivity activity;

    public CallLogCallbackClickListener(CallLogActivity callLogActivity) {
        activity = callLogActivity;
    }

    /**
     * A positive kexin ID clears that ID's calls. Otherwise, only when hidden, the contact's
     * non-VoIP calls are deleted. The activity is refreshed in every case.
     */
    @Override
    public void onClick(View view) {
        if (CallLogActivity.getKexinId(activity) > 0L) {
            CallLogActivity.getAllLogSource(activity).deleteByFriendId(CallLogActivity.getKexinId(activity), activity);
        } else if (CallLogActivity.getHidden(activity)) {
            CallLogActivity.getAllLogSource(activity).deleteBySessionId(CallLogActivity.getContactId(activity), activity);
        }
        CallLogActivity.refreshFromOutside(activity);
    }
}
