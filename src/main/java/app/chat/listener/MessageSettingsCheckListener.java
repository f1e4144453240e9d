/*
 * Reacts to the two checkboxes on the message settings screen, telling them apart by view id. Each
 * checkbox turns its checked state into 1 or 0, stores it on the activity and applies that value
 * back to the view. When the activity has a chat group, the value is also written as a string into
 * the group's settings column: the original-photo setting into data2 and the synchronized-delete
 * setting into data1.
 */
package app.chat.listener;

import app.telvivex.db.ChatGroupDao;
import ws.cysano.im.ui.chat.nativechat.MessageSettingsActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class MessageSettingsCheckListener implements CMCheckBox.OnCheckedChangeListener{

    public final MessageSettingsActivity activity;

    public MessageSettingsCheckListener(MessageSettingsActivity out){
        this.activity = out;
    }

    @Override
    public void onCheckedChanged(CMCheckBox checkBox, boolean isChecked) {

        // Switching on the view id lets one listener instance serve both checkboxes; any other id
        // falls to default and does nothing.
        switch (checkBox.getId()) {
            case R.id.message_setting_orignialpic_checkbox:// send original pic or not
                if (isChecked) {
                    MessageSettingsActivity.setSendOriginalPhoto(activity, 1);
                } else {
                    MessageSettingsActivity.setSendOriginalPhoto(activity, 0);
                }

                // Applies the stored value read back from the activity, not isChecked, so the view
                // shows what the activity holds.
                MessageSettingsActivity.applyOriginalPicChecked(activity, MessageSettingsActivity.getSendOriginalPhoto(activity));
                // update db
                if (MessageSettingsActivity.getChatGroup(activity) != null)
                    ChatGroupDao.updateSetting(activity, MessageSettingsActivity.getChatGroup(activity).id, MessageSettingsActivity.getSendOriginalPhoto(activity) + "",
                            "data2");

                break;
            case R.id.message_setting_sycdelete_checkbox:// synchronize delete or not
                if (isChecked) {
                    MessageSettingsActivity.setSynchronizedDelete(activity, 1);
                } else {
                    MessageSettingsActivity.setSynchronizedDelete(activity, 0);
                }

                // As with the photo option, the stored 1 or 0 is applied, and the database is
                // written only when a chat group exists.
                MessageSettingsActivity.applySyncDeleteChecked(activity, MessageSettingsActivity.getSynchronizedDelete(activity));
                // update db
                if (MessageSettingsActivity.getChatGroup(activity) != null)
                    ChatGroupDao.updateSetting(activity, MessageSettingsActivity.getChatGroup(activity).id, MessageSettingsActivity.getSynchronizedDelete(activity) + "",
                            "data1");

                break;

            default:
                break;

        }

    }
}
