/*
 * Handles a tap in the notification ringtone list. It stores the position in the static
 * selectedRingtoneIndex, plays that ringtone and saves it. It then marks the row selected in
 * ringtoneAdapter and refreshes the list.
 */
package app.notify.listeners;

import android.view.View;
import android.widget.AdapterView;

import ws.cysano.im.ui.notification_set.NotificationsRingtonActivity;

// Anonymous OnItemClickListener for NotificationsRingtonActivity.
public class RingtoneItemClickListener implements AdapterView.OnItemClickListener {

    public final NotificationsRingtonActivity activity;

    public RingtoneItemClickListener(NotificationsRingtonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NotificationsRingtonActivity.selectedRingtoneIndex = position;
        NotificationsRingtonActivity.playRingtoneFromActivity(activity, position);
        activity.saveRingtone();
        // The adapter gets its position from the static field just written, which equals position
        // at this point.
        activity.ringtoneAdapter.setSelectedPosition(NotificationsRingtonActivity.selectedRingtoneIndex);
        activity.ringtoneAdapter.notifyDataSetChanged();
    }
}
