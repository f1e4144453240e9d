/*
 * Handles a tap in the message ringtone list. It records the position in the activity's static
 * selected field, plays that ringtone and saves the choice. It then refreshes the adapter so the
 * tapped row shows as selected.
 */
package app.notify.listeners;

import android.view.View;
import android.widget.AdapterView;

import ws.cysano.im.ui.notification_set.MsgNotificationsRingtonActivity;

// Anonymous OnItemClickListener for MsgNotificationsRingtonActivity.
public class MsgRingtoneItemClickListener implements AdapterView.OnItemClickListener {

    public final MsgNotificationsRingtonActivity activity;

    public MsgRingtoneItemClickListener(MsgNotificationsRingtonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selected is static, so every instance of the activity shares this value.
        MsgNotificationsRingtonActivity.selected = position;
        MsgNotificationsRingtonActivity.playRingtoneAt(activity, position);
        activity.saveRingtone();
        activity.adapter.setSelectedPosition(MsgNotificationsRingtonActivity.selected); // 跟新选中选项
        activity.adapter.notifyDataSetChanged();
    }
}
