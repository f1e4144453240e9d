/*
 * Shows the notification settings for one private number and opens an editing screen for each row.
 * Each setting is read from a NotificationSettings store by the phone_number extra and a setting
 * key. onResume re-reads the call and message settings every time the screen comes back to the
 * front, so changes made on the child screens appear here. In onClick, every case except back
 * first checks PremiumFeatureTypes.isUnlocked() and shows a premium alert instead when it is
 * locked. Numeric settings are stored as strings and parsed with Integer.parseInt, so a
 * non-numeric value throws NumberFormatException.
 */
package ws.cysano.im.ui.telvivex;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.settings.NotificationSettings;
import app.core.AlertHelper;
import app.premium.analytics.PremiumFeatureTypes;

import ws.cysano.im.ui.notification_set.MsgNotificationsRingtonActivity;
import ws.cysano.im.ui.notification_set.NotificationsRingtonActivity;
import ws.cysano.im.ui.notification_set.NotifyContentSetActivity;
import ws.cysano.im.ui.notification_set.NotifySwitchActivity;
import ws.cysano.sentry.R;

public class PrivateNotificationActivity extends BasePrivateActivity implements
        View.OnClickListener {
    public RelativeLayout msgContentLayout;
    public RelativeLayout callContentLayout;
    public RelativeLayout missCallLayout;
    /**
     * Created in initSettings during onCreate. onResume always runs after onCreate, so the refresh
     * methods find it set.
     */
    public NotificationSettings settingsStore;
    /**
     * This stays null if the launching intent has no phone_number, and the null is passed on to
     * every settings lookup and child screen.
     */
    public String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_private_notification);
        bindViews();
        // The store must exist before onResume calls the refresh methods, which use it.
        initSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCallSettings();
        refreshMsgSettings();
    }

    public final void bindViews() {
        msgContentLayout = (RelativeLayout) findViewById(R.id.private_notification_msgcontent_relativelayout);
        callContentLayout = (RelativeLayout) findViewById(R.id.private_notification_callcontent_relativelayout);
        missCallLayout = (RelativeLayout) findViewById(R.id.private_notification_misscall_relativelayout);
    }

    private void initSettings() {
        settingsStore = new NotificationSettings(this);
        Intent intent = getIntent();
        if (intent != null) {
            phoneNumber = intent.getStringExtra("phone_number");
        }
        settingsStore.getSettingValue(phoneNumber, "cm:private_sms");
    }

    public final void refreshCallSettings() {
        TextView ringText = (TextView) findViewById(R.id.private_notification_call_set_textview);
        String ring = settingsStore.getSettingValue(phoneNumber, "cm:private_phone");
        // The value is a mode number that setObserveLabel turns into a label: 0, 1 or any other
        // value.
        int selection = Integer.parseInt(ring);
        setObserveLabel(ringText, selection);

        String ringtone = settingsStore.getSettingValue(phoneNumber, "cm:private_phone_ring");
        TextView ring_tv = (TextView) findViewById(R.id.private_notification_incomering_set_textview);
        // The ringtone is stored by name, not by index, so it is matched by setRingtoneName.
        setRingtoneName(ring_tv, ringtone);

    }

    public final void refreshMsgSettings() {
        TextView ringText = (TextView) findViewById(R.id.private_notification_msg_set_textview);
        String ring = settingsStore.getSettingValue(phoneNumber, "cm:private_sms");
        int selection = Integer.parseInt(ring);
        setObserveLabel(ringText, selection);

        TextView text = (TextView) findViewById(R.id.private_notification_msgsound_set_textview);
        String voice = settingsStore.getSettingValue(phoneNumber, "cm:private_sms_voice");
        // The stored value is used directly as an array index. A value outside msg_rington_array
        // throws ArrayIndexOutOfBoundsException.
        int sms = Integer.parseInt(voice);
        setMsgRingtoneName(text, sms);

    }

    public final void setRingtoneName(TextView down, String perString) {
        Resources res = getResources();
        String[] items = res.getStringArray(R.array.notification_rington_items);
        // Names are matched ignoring case to fixed positions 0 to 11 in
        // notification_rington_items; for example "Relax" shows items[7]. An unknown name leaves
        // the label unchanged, and a null value throws.
        if (perString.equalsIgnoreCase("off"))
            down.setText(items[0]);
        else if (perString.equalsIgnoreCase("default"))
            down.setText(items[1]);
        else if (perString.equalsIgnoreCase("ring"))
            down.setText(items[2]);
        else if (perString.equalsIgnoreCase("chords"))
            down.setText(items[3]);
        else if (perString.equalsIgnoreCase("brisk"))
            down.setText(items[4]);
        else if (perString.equalsIgnoreCase("rhythm"))
            down.setText(items[5]);
        else if (perString.equalsIgnoreCase("taiko"))
            down.setText(items[6]);
        else if (perString.equalsIgnoreCase("relax"))
            down.setText(items[7]);
        else if (perString.equalsIgnoreCase("beach"))
            down.setText(items[8]);
        else if (perString.equalsIgnoreCase("humor"))
            down.setText(items[9]);
        else if (perString.equalsIgnoreCase("lady dy"))
            down.setText(items[10]);
        else if (perString.equalsIgnoreCase("les premiers"))
            down.setText(items[11]);
    }

    public final void setMsgRingtoneName(TextView down, int perString) {
        Resources res = getResources();
        String[] items = res.getStringArray(R.array.msg_rington_array);
        // No range check is made, so perString has to be a valid position in the array.
        down.setText(items[perString]);
    }

    @Override
    public void onClick(View v) {
        // One intent is built before the switch and already holds phone_number, so every editor
        // that gets it receives the number. The back case finishes without using it.
        Intent it = new Intent();
        it.putExtra("phone_number", phoneNumber);
        switch (v.getId()) {
            case R.id.private_notification_back_btn:
                finish();
                break;
            // msg notify content
            case R.id.private_notification_msgcontent_relativelayout:
                // When locked, the return skips startActivity, so the editor never opens.
                if (!PremiumFeatureTypes.isUnlocked()) {
                    AlertHelper.showPremiumAlert("B1", this);
                    return;
                }
                String msgcontent = settingsStore.getSettingValue(phoneNumber, "cm:private_sms_content");
                String msgchoice = settingsStore.getSettingValue(phoneNumber, "cm:private_phone_sms_choice");
                it.putExtra("content", msgcontent);
                // The message rows send enterType 7, the call rows 8 and the missed-call row 9.
                it.putExtra("enterType", 7);
                // The stored choice must be numeric, or parseInt throws before the screen opens.
                it.putExtra("choice", Integer.parseInt(msgchoice));
                it.setClass(this, NotifyContentSetActivity.class);
                startActivity(it);
                break;
            // msg notify sound
            case R.id.private_notification_msgsound_relativelayout:
                if (!PremiumFeatureTypes.isUnlocked()) {
                    AlertHelper.showPremiumAlert("B1", this);
                    return;
                }
                it.setClass(this, MsgNotificationsRingtonActivity.class);
                it.putExtra("phone_number", phoneNumber);
                it.putExtra("enterType", 7);
                startActivity(it);
                break;
            // msg notify
            case R.id.private_notification_message_relativelayout:
                if (!PremiumFeatureTypes.isUnlocked()) {
                    AlertHelper.showPremiumAlert("B1", this);
                    return;
                }
                String data = settingsStore.getSettingValue(phoneNumber, "cm:private_sms");
                // The message switch screen starts on the mode stored under "cm:private_sms".
                int selection = Integer.parseInt(data);
                it.putExtra("selection", selection);
                it.putExtra("enterType", 7);
                it.setClass(this, NotifySwitchActivity.class);
                startActivity(it);
                break;
            // incoming call notify sound
            case R.id.private_notification_incomering_relativelayout:
                if (!PremiumFeatureTypes.isUnlocked()) {
                    AlertHelper.showPremiumAlert("B1", this);
                    return;
                }
                it.setClass(this, NotificationsRingtonActivity.class);
                it.putExtra("enterType", 8);
                startActivity(it);
                break;
            // notification type setting
            case R.id.private_notification_call_relativelayout:
                if (!PremiumFeatureTypes.isUnlocked()) {
                    AlertHelper.showPremiumAlert("B1", this);
                    return;
                }
                String select_phone = settingsStore.getSettingValue(phoneNumber, "cm:private_phone");
                // The call switch screen reuses NotifySwitchActivity, and the mode and enterType 8
                // set it apart from the message switch.
                int select_type = Integer.parseInt(select_phone);
                it.putExtra("selection", select_type);
                it.putExtra("enterType", 8);
                it.setClass(this, NotifySwitchActivity.class);
                startActivity(it);
                break;
            // phone notify content
            case R.id.private_notification_callcontent_relativelayout:
                if (!PremiumFeatureTypes.isUnlocked()) {
                    AlertHelper.showPremiumAlert("B1", this);
                    return;
                }
                String callcontent = settingsStore.getSettingValue(phoneNumber, "cm:private_phone_call");
                String callchoice = settingsStore.getSettingValue(phoneNumber, "cm:private_phone_call_choice");
                it.putExtra("content", callcontent);
                it.putExtra("enterType", 8);
                it.putExtra("choice", Integer.parseInt(callchoice));
                it.setClass(this, NotifyContentSetActivity.class);
                startActivity(it);
                break;
            // miss call content
            case R.id.private_notification_misscall_relativelayout:
                if (!PremiumFeatureTypes.isUnlocked()) {
                    AlertHelper.showPremiumAlert("B1", this);
                    return;
                }
                String missCallcontent = settingsStore.getSettingValue(phoneNumber, "private_phone_missed_call");
                String missCallcontentchoice = settingsStore.getSettingValue(phoneNumber, "cm:private_phone_missed_call_choice");
                it.putExtra("content", missCallcontent);
                it.putExtra("enterType", 9);
                it.putExtra("choice", Integer.parseInt(missCallcontentchoice));
                it.setClass(this, NotifyContentSetActivity.class);
                startActivity(it);
                break;
            default:
                break;
        }
    }

    /**
     * Any mode other than 0 or 1, such as 2 or -1, shows the "never" label.
     */
    public final void setObserveLabel(TextView label, int mode) {
        if (mode == 0)
            label.setText(getString(R.string.notification_set_observe_wurao));
        else if (mode == 1)
            label.setText(getString(R.string.notification_set_throughout));
        else
            label.setText(getString(R.string.notification_set_never));
    }
}
