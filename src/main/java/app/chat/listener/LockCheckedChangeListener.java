/*
 * Handles the sync-delete checkbox on the chat lock screen. A change on that checkbox stores 1 or
 * 0 on the activity, updates the checkbox display from the stored value and writes the same value
 * as text into the group's data1 field; changes on other checkboxes are ignored.
 */
package app.chat.listener;

import app.telvivex.db.ChatGroupDao;
import ws.cysano.im.ui.chat.nativechat.ChatChooseLockActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

/**
 * Listener for sync-delete checkbox state change in chat lock settings.
 */
public class LockCheckedChangeListener implements CMCheckBox.OnCheckedChangeListener {

    public final ChatChooseLockActivity activity;

    public LockCheckedChangeListener(ChatChooseLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CMCheckBox compoundButton, boolean flag) {
        // The id test lets one listener be shared by several checkboxes while acting only for this
        // one.
        if (compoundButton.getId() == R.id.message_setting_sycdelete_checkbox) {

            if (flag) {
                ChatChooseLockActivity.setSyncDelete(activity, 1);
            } else {
                ChatChooseLockActivity.setSyncDelete(activity, 0);
            }

            // The display is driven from the stored value rather than from the flag argument.
            ChatChooseLockActivity.updateSyncDeleteChecked(activity,
                    ChatChooseLockActivity.getSyncDelete(activity));

            // Stored as the string "1" or "0".
            ChatGroupDao.setGroupField(activity, ChatChooseLockActivity.getChatGroupId(activity),
                    ChatChooseLockActivity.getSyncDelete(activity) + "", "data1");
        }
    }
}
