package app.call.listeners;

import android.app.Activity;

import app.friends.listeners.PositionHolder;
import ws.cysano.im.ui.call.CallHistoryManagerActivity;

/**
 * Passes a result from the phone selection picker on to PositionHolder.
 */
public class ActivityResultHandler {

    public final CallHistoryManagerActivity activity;

    public ActivityResultHandler(CallHistoryManagerActivity activity) {
        this.activity = activity;
    }

    /**
     * @param hostActivity the Activity calling onActivityResult (may be null)
     * @param position     the position from the intent extra
     * @param resultCode   the result code
     */
    public void handleResult(Activity hostActivity, int position, int resultCode) {
        // Both branches make the same call, so the position and result code are stored whether or
        // not hostActivity is null.
        if (hostActivity != null) {
            PositionHolder.setPosition(position, resultCode);
        } else {
            PositionHolder.setPosition(position, resultCode);
        }
    }
}
