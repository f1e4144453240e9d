/*
 * Picks one of three modes, wurao, always or never, for a friend or circle record, a private phone
 * number or its SMS. initData shows the check mark for the incoming "selection", and the click
 * handlers only move that mark. finish maps the shown mark back to 0, 1 or 2 and stores it under a
 * key chosen by enterType. Another row opens NotificationsActivity with "fromMore" false, so the
 * wurao settings are edited there without its personalize row.
 */
package ws.cysano.im.ui.notification_set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.settings.NotificationSettings;
import app.chat.secretary.ui.SecretaryReminder;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * 设置通知
 */
public class NotifySwitchActivity extends BaseActivity implements View.OnClickListener {
    public int enterType;
    /**
     * Record id passed to setMsgOn when enterType is neither 7 nor 8.
     */
    public long recordId;
    public String phoneNumber;
    /**
     * The mark currently shown; finish compares it by identity to rebuild the choice.
     */
    public ImageView selectedImageView;
    public ImageView wuraoImageView; // 无绕选择ImageView
    public ImageView alwaysImageView; // 总是ImageView
    public ImageView neverImageView; // 从不ImageView
    public NotificationSettings settingsStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.notification_switch);

        initViews();
        initData();
    }

    public final void initViews() {
        wuraoImageView = findViewById(R.id.notification_switch_wurao_imageview);
        alwaysImageView = findViewById(R.id.notification_switch_always_imageview);
        neverImageView = findViewById(R.id.notification_switch_never_imageview);
    }

    public final void initData() {
        settingsStore = new NotificationSettings(this);

        Intent intent = getIntent();
        if (intent != null) {
            recordId = intent.getLongExtra("ID", 0);
            int selection = intent.getIntExtra("selection", 0);
            enterType = intent.getIntExtra("enterType", 0);
            phoneNumber = intent.getStringExtra("phone_number");

            // 0 selects wurao and 1 always; every other value, such as 5, falls to never and is
            // saved back as 2.
            if (selection == 0) {
                wuraoImageView.setVisibility(View.VISIBLE);
                selectedImageView = wuraoImageView;
            } else if (selection == 1) {
                alwaysImageView.setVisibility(View.VISIBLE);
                selectedImageView = alwaysImageView;
            } else {
                neverImageView.setVisibility(View.VISIBLE);
                selectedImageView = neverImageView;
            }

            TextView title = findViewById(R.id.notifications_switch_title_textview);
            // Types 3 and 8 get the call title and 7 the message title; other types keep the
            // layout's title.
            if (enterType == 3 || enterType == 8) {
                title.setText(R.string.notification_turn_on_call);
            } else if (enterType == 7) {
                title.setText(R.string.private_turn_on_msg);
            }
        }
    }

    // 保存当前设置
    @Override
    public void finish() {
        int choice;
        if (selectedImageView == wuraoImageView) {
            choice = 0;
        } else if (selectedImageView == alwaysImageView) {
            choice = 1;
        } else {
            choice = 2;
        }

        // Type 8 stores per phone under "cm:private_phone" and 7 under "cm:private_sms", as "0",
        // "1" or "2". Other types go to setMsgOn with the record id, and only that branch calls
        // markSetFriendNotify.
        if (enterType == 8) {
            settingsStore.saveSingleSetting(phoneNumber, "cm:private_phone", String.valueOf(choice));
        } else if (enterType == 7) {
            settingsStore.saveSingleSetting(phoneNumber, "cm:private_sms", String.valueOf(choice));
        } else {
            settingsStore.setMsgOn(String.valueOf(recordId), enterType, choice);
            SecretaryReminder.markSetFriendNotify(this);
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
        case R.id.notifications_switch_back_btn: {
            finish();
        }
        break;

        case R.id.notification_switch_wurao_relativelayout: {
            // 选择无绕
            selectedImageView.setVisibility(View.GONE);
            selectedImageView = wuraoImageView;
            selectedImageView.setVisibility(View.VISIBLE);
        }
        break;

        case R.id.notification_switch_always_relativelayout: {
            // 选择总是
            selectedImageView.setVisibility(View.GONE);
            selectedImageView = alwaysImageView;
            selectedImageView.setVisibility(View.VISIBLE);
        }
        break;

        case R.id.notification_switch_never_relativelayout: {
            // 选择从不
            selectedImageView.setVisibility(View.GONE);
            selectedImageView = neverImageView;
            selectedImageView.setVisibility(View.VISIBLE);
        }
        break;

        case R.id.notification_switch_setwurao_relativelayout: {
            // 设置无绕
            intent.putExtra("fromMore", false);
            intent.setClass(this, NotificationsActivity.class);
            startActivity(intent);
        }
        break;

        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
