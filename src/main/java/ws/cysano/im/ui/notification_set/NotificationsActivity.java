/*
 * Shows and edits the global notification preferences: the timer and manual wurao switches,
 * vibration, in-app sound for one-to-one and circle chats, and the wurao time range. onCreate
 * binds the checkboxes and builds the NotificationSettings store. onResume then reloads every
 * checkbox and the duration text from storage, so values changed on other screens appear on
 * return. A click toggles a box and writes its new state back at once: wurao boxes go through
 * NotificationSettings, the rest through SettingPrefs. The "fromMore" extra decides whether the
 * row leading to NotifyPersonalizeActivity is shown.
 */
package ws.cysano.im.ui.notification_set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.telvivex.db.SettingPrefs;
import app.settings.NotificationSettings;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

/**
 * Notification settings ( Disturb mode )
 */
public class NotificationsActivity extends BaseActivity implements View.OnClickListener {
    public CMCheckBox timerWuraoCheckBox; // 定时无绕
    public CMCheckBox manualWuraoCheckBox; // 手动无绕
    public CMCheckBox vibratorCheckBox; // 振动
    public CMCheckBox inAppOneToOneCheckBox;
    public CMCheckBox inAppCircleCheckBox;

    /**
     * Created in initDurationAndVisibility; onResume and the wurao click handlers use it, so it
     * has to exist before the first onResume.
     */
    public NotificationSettings disturbSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        // Window features have to be requested before content is set, which is why
        // requestWindowFeature comes first.
        setContentView(R.layout.notifications_main);

        // Checkboxes are bound here, before onResume dereferences them; the settings store is
        // built next, before refreshDurationText needs it.
        initCheckBoxes();
        initDurationAndVisibility();
    }

    @Override
    public void onResume() {
        refreshCheckBoxStates();
        // Vibration and one-to-one sound use the default-true reader, so they show as on when
        // nothing is stored yet.
        boolean vibrator = SettingPrefs.getBooleanDefaultTrue("notification_settings_vibrate", this);
        vibratorCheckBox.setChecked(vibrator);
        refreshDurationText();

        boolean oneToOneSound = SettingPrefs.getBooleanDefaultTrue("notification_settings_in_app_onetoone_sound", this);
        inAppOneToOneCheckBox.setChecked(oneToOneSound);
        // The circle sound flag is read with getBoolean2, the same reader as the two wurao flags,
        // not the default-true one.
        boolean groupSound = SettingPrefs.getBoolean2("notification_settings_in_app_group_sound", this);
        inAppCircleCheckBox.setChecked(groupSound);
        super.onResume();
    }

    public final void initDurationAndVisibility() {
        disturbSettings = new NotificationSettings(this);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra counts as true, so the personalize row is shown unless the caller
            // passes false, as NotifySwitchActivity does.
            boolean from = intent.getBooleanExtra("fromMore", true);
            setPersonalizeVisible(from);
        }
    }

    // 个性化通知
    public final void setPersonalizeVisible(boolean isVisible) {
        RelativeLayout personalizeRelativeLayout = findViewById(R.id.notifications_personlize_relativelayout);
        TextView noticeTextView = findViewById(R.id.notifications_personlize_notice_textView);

        // The listener is attached even when the row is hidden; a GONE view receives no taps, so
        // it fires only while the row is visible.
        personalizeRelativeLayout.setOnClickListener(this);

        if (isVisible) {
            personalizeRelativeLayout.setVisibility(View.VISIBLE);
            noticeTextView.setVisibility(View.VISIBLE);
        } else {
            personalizeRelativeLayout.setVisibility(View.GONE);
            noticeTextView.setVisibility(View.GONE);
        }
    }

    public final void initCheckBoxes() {
        timerWuraoCheckBox = findViewById(R.id.notifications_timer_wurao_checkbox);
        timerWuraoCheckBox.setOnClickListener(this);
        manualWuraoCheckBox = findViewById(R.id.notifications_manual_wurao_checkbox);
        manualWuraoCheckBox.setOnClickListener(this);
        vibratorCheckBox = findViewById(R.id.notifications_vibrator_checkbox);
        vibratorCheckBox.setOnClickListener(this);
        inAppOneToOneCheckBox = findViewById(R.id.notifications_inapp_onetoone_checkbox);
        inAppOneToOneCheckBox.setOnClickListener(this);
        inAppCircleCheckBox = findViewById(R.id.notifications_inapp_circle_checkbox);
        inAppCircleCheckBox.setOnClickListener(this);
    }

    public final void refreshCheckBoxStates() {
        // Both wurao flags are re-read from SettingPrefs, so after a click the boxes show the
        // stored values rather than just the local toggle.
        boolean manualWurao = SettingPrefs.getBoolean2("notification_settings_manualwurao_notification", this);
        manualWuraoCheckBox.setChecked(manualWurao);
        boolean timerWurao = SettingPrefs.getBoolean2("notification_settings_timerwurao_notification", this);
        timerWuraoCheckBox.setChecked(timerWurao);
    }

    public final void refreshDurationText() {
        TextView durationText = findViewById(R.id.notifications_duration_wurao_textview);
        String start = disturbSettings.getWuraoStartTime();
        String end = disturbSettings.getWuraoEndTime();
        // The range is the two stored strings joined by " - ", e.g. "22:00" and "07:00" become
        // "22:00 - 07:00".
        durationText.setText(start + " - " + end);
    }

    @Override
    public void onClick(View arg0) {
        Intent intent = new Intent();
        switch (arg0.getId()) {
        case R.id.notifications_main_back_btn: {
            finish();
        }
        break;

        case R.id.notifications_timer_wurao_checkbox: {
            // The box is toggled first so isCheckedState passes the new value; 1 selects the timer
            // switch here and 0 the manual one below.
            timerWuraoCheckBox.toggleState();
            disturbSettings.setWuraoNotification(1, timerWuraoCheckBox.isCheckedState());

            refreshCheckBoxStates();
        }
        break;

        case R.id.notifications_manual_wurao_checkbox: {
            manualWuraoCheckBox.toggleState();
            disturbSettings.setWuraoNotification(0, manualWuraoCheckBox.isCheckedState());

            refreshCheckBoxStates();
        }
        break;

        case R.id.notifications_duration_wurao_relativelayout: {
            // 时长设置
            intent.setClass(this, DisturbDurationActivity.class);
            startActivity(intent);
        }
        break;

        case R.id.notifications_vibrator_checkbox: {
            // 震动
            vibratorCheckBox.toggleState();
            // Vibration and both in-app sound flags bypass NotificationSettings and write straight
            // to the same SettingPrefs keys that onResume reads.
            SettingPrefs.putBoolean2("notification_settings_vibrate", vibratorCheckBox.isCheckedState(), this);
        }
        break;

        case R.id.notifications_personlize_relativelayout: {
            // 个性化通知
            intent.setClass(this, NotifyPersonalizeActivity.class);
            startActivity(intent);
        }
        break;

        case R.id.notifications_inapp_onetoone_checkbox: {
            // 静音
            inAppOneToOneCheckBox.toggleState();
            SettingPrefs.putBoolean2("notification_settings_in_app_onetoone_sound", inAppOneToOneCheckBox.isCheckedState(), this);
        }
        break;

        case R.id.notifications_inapp_circle_checkbox: {
            // 静音
            inAppCircleCheckBox.toggleState();
            SettingPrefs.putBoolean2("notification_settings_in_app_group_sound", inAppCircleCheckBox.isCheckedState(), this);
        }
        break;

        default:
            break;
        }
    }
}
