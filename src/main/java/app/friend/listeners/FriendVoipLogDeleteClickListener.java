/*
 * Deletes the whole call log shown for one contact and closes the screen with RESULT_OK.
 */
package app.friend.listeners;

import android.app.Activity;
import android.view.View;

import ws.cysano.im.ui.friends.FriendVoipLogActivity;

public class FriendVoipLogDeleteClickListener implements View.OnClickListener {
    public final FriendVoipLogActivity activity;

    public FriendVoipLogDeleteClickListener(FriendVoipLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Stored logs are removed only for a positive kexin id; with 0 or less, just the on-screen
        // list is emptied.
        if (FriendVoipLogActivity.getKexinId(activity) > 0L) {
            FriendVoipLogActivity.getCallLogs(activity).deleteByKexinId(FriendVoipLogActivity.getKexinId(activity), activity);
        }
        // Items and adapter are both cleared, so the list data and the view agree before the clear
        // button is set from the now-empty items.
        FriendVoipLogActivity.getItems(activity).clear();
        FriendVoipLogActivity.getAdapter(activity).clearItems();
        FriendVoipLogActivity.updateClearButton(activity, FriendVoipLogActivity.getItems(activity));
        // The caller receives RESULT_OK even when no stored logs were deleted.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
