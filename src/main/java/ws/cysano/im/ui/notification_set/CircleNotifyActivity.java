/*
 * Shows the notification settings of one circle and opens sub-screens to change them. The circle
 * id comes from the "CID" intent extra in initData. onResume reloads the group through
 * GroupManager each time, then refreshViews shows its alert mode and message tone, so values saved
 * in a sub-screen appear on return. onClick passes the circle's current values and an "enterType"
 * of 4 to each sub-screen. Every option first checks Device.isSupportBg and shows alert "B1"
 * instead when that check fails.
 */
package ws.cysano.im.ui.notification_set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.telvivex.db.GroupManager;
import app.settings.NotificationSettings;
import app.group.session.ChatGroup2;
import app.main.core.ui.device.background.support.Device;
import app.core.AlertHelper;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class CircleNotifyActivity extends BaseActivity implements
        View.OnClickListener {
    public long circleId;
    public NotificationSettings notifySettings;
    public RelativeLayout contentLayout;
    public ChatGroup2 circle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.notification_circle);
        // onResume always follows onCreate, so circleId is set here before onResume looks up the
        // group.
        initViews();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on each resume picks up changes such as the tone that
        // MsgNotificationsRingtonActivity stores with GroupManager.updateGroup when enterType is
        // 4.
        circle = GroupManager.getGroup(circleId, this);
//		view refresh
        refreshViews();
    }

    public final void initData() {
//		init NotificationSettings
        notifySettings = new NotificationSettings(this);
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to 0 when the extra is missing.
            circleId = intent.getLongExtra("CID", 0L);
        }
    }

    public final void initViews() {
        contentLayout = (RelativeLayout) this
                .findViewById(R.id.notifications_circle_msgcontent_relativelayout);

    }

    /**
     * refresh view
     */
    public final void refreshViews() {
        TextView notifyModeText = (TextView) this.findViewById(R.id.notifications_circle_msg_set_textview);
        setNotifyModeText(notifyModeText, circle.alertMessage);

        TextView ringText = (TextView) this.findViewById(R.id.notifications_circle_msgsound_set_textview);
        setRingtoneText(ringText, circle.groupMsgTone);
    }

    /**
     * show notification mode text
     */
    public final void setNotifyModeText(TextView view, int mode) {
        // Mode 0 shows the "observe wurao" text and 1 shows "throughout". Any other value, for
        // example 2 or -1, shows "never".
        if (mode == 0) {
            view.setText(this.getString(R.string.notification_set_observe_wurao));
        } else if (mode == 1) {
            view.setText(this.getString(R.string.notification_set_throughout));
        } else {
            view.setText(this.getString(R.string.notification_set_never));
        }
    }

    /**
     * show notification ringtone names
     */
    public final void setRingtoneText(TextView view, int note) {
        String[] gNames = this.getResources().getStringArray(R.array.msg_rington_array);
        // The stored tone number is used directly as an index into msg_rington_array, the same
        // array MsgNotificationsRingtonActivity lists. A tone of 3 therefore shows the fourth
        // name.
        view.setText(gNames[note]);
    }

    @Override
    public void onClick(View v) {
        // One intent is built for every branch and always carries "ID". Each branch adds its own
        // extras and target screen.
        Intent intent = new Intent();
        intent.putExtra("ID", circle.circleId);
        switch (v.getId()) {
            case R.id.notifications_circle_back_btn:
                finish();
                break;
            case R.id.notifications_circle_message_relativelayout:
                // Returning here skips starting the sub-screen completely.
                if (!Device.isSupportBg()) {
                    AlertHelper.showAlert("B1", this);
                    return;
                }
                intent.putExtra("selection", circle.alertMessage);
                intent.putExtra("enterType", 4);
                intent.setClass(CircleNotifyActivity.this,
                        NotifySwitchActivity.class);
                this.startActivity(intent);
                break;
            case R.id.notifications_circle_msgsound_relativelayout:
                if (!Device.isSupportBg()) {
                    AlertHelper.showAlert("B1", this);
                    return;
                }
                intent.setClass(CircleNotifyActivity.this,
                        MsgNotificationsRingtonActivity.class);
                // MsgNotificationsRingtonActivity reads the circle id from "cid", not from "ID",
                // so this extra is needed for it to load the group.
                intent.putExtra("cid", circleId);
                intent.putExtra("enterType", 4);
                this.startActivity(intent);
                break;

            case R.id.notifications_circle_msgcontent_relativelayout:
                if (!Device.isSupportBg()) {
                    AlertHelper.showAlert("B1", this);
                    return;
                }
                // Passes the circle's current content and choice values so
                // NotifyContentSetActivity can start from them.
                intent.putExtra("content", circle.toneName);
                intent.putExtra("choice", circle.customToneFlag);
                intent.putExtra("enterType", 4);
                intent.setClass(CircleNotifyActivity.this,
                        NotifyContentSetActivity.class);
                this.startActivity(intent);
                break;

            default:
                break;
        }
    }
}
