/*
 * Turns the secretary on or off when clicked and then records and shows the change. It plays the
 * default ringtone, flips the activity's flag, and passes the new state to SecretaryReminder and
 * the top-right text. It then inserts an on or off tip message into ChatStore, reloads the list
 * and rebinds the adapter.
 */
package app.chat.secretary.ui;

import android.content.res.Resources;
import android.view.View;

import app.chat.emoticon.NotificationSoundPlayer;
import app.telvivex.db.ChatStore;

import ws.cysano.im.ui.chat.secretary.SecretaryListViewActivity;
import ws.cysano.sentry.R;

public class ToggleClickListener implements View.OnClickListener {
    public final SecretaryListViewActivity activity;

    public ToggleClickListener(SecretaryListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NotificationSoundPlayer ringPlayer = new NotificationSoundPlayer();
        // A failure to play the sound is only printed, so the toggle still goes ahead.
        try {
            ringPlayer.playDefaultRingtone(activity);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        SecretaryListViewActivity.setSecretaryOn(activity, !SecretaryListViewActivity.isSecretaryOn(activity));
        // The state is read back from the activity after it is set, so the reminder, the header
        // text and the inserted tip all match.
        SecretaryReminder.setSwitch(activity, SecretaryListViewActivity.isSecretaryOn(activity));
        SecretaryListViewActivity.refreshTopRightText(activity);
        long time = 0L;
        Resources resources = activity.getResources();
        if (SecretaryListViewActivity.isSecretaryOn(activity)) {
            time = ChatStore.insertSecretaryMessage(activity, resources.getString(R.string.secretary_tip_on), 3, 0, 107, "");
        } else {
            time = ChatStore.insertSecretaryMessage(activity, resources.getString(R.string.secretary_tip_off), 3, 0, 108, "");
        }
        // The whole list is reloaded from the store so the new tip appears, and the view then
        // scrolls to the end.
        SecretaryListViewActivity.setSecretaries(activity, ChatStore.loadSecretaries(activity));
        SecretaryListViewActivity.getAdapter(activity).setItems(SecretaryListViewActivity.getSecretaries(activity));
        SecretaryListViewActivity.getListView(activity).setSelection(SecretaryListViewActivity.getListView(activity).getCount());
        // A zero return from insertSecretaryMessage skips this step. Otherwise that value becomes
        // the messageId of a new item whose bubbleWidth of 1 is written through
        // updateSecretaryItem, after the list has already been rebound.
        if (0L != time) {
            SecretaryItem item = new SecretaryItem();
            item.messageId = time;
            item.bubbleWidth = 1;
            ChatStore.updateSecretaryItem(activity, item);
        }
    }
}
