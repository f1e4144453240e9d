/*
 * Edits the notification text for one friend or circle record, or for one private phone number,
 * choosing between the default text and a custom text. initData restores the previous choice and
 * text from the intent and sets the title by enterType; the two row clicks only move the check
 * mark and show or hide the edit box. Nothing is stored until finish, which turns the visible mark
 * and text into a choice of 0 or 1. It writes that choice to keys picked by enterType, so leaving
 * through finish, by back button or system back, saves the current state.
 */
package ws.cysano.im.ui.notification_set;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.settings.NotificationSettings;
import app.chat.secretary.ui.SecretaryReminder;
import app.notify.listeners.NotifyContentTextWatcher;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * 设置通知显示内容
 */
public class NotifyContentSetActivity extends BaseActivity implements View.OnClickListener {
    public EditText chatBackGroundContentTextView;
    /**
     * Identifies the record when enterType is not 7, 8 or 9; it is 0 when the "ID" extra is
     * absent.
     */
    public long recordId;
    public int enterType;
    public String phoneNumber;
    /**
     * Points at whichever of the two check-mark views is showing; finish compares it by identity
     * to tell default from custom.
     */
    public ImageView selectedImageView;
    public ImageView defaultChoiceImageView; // 默认选择ImageView
    public ImageView customChoiceImageView; // 自定义选择ImageView
    public NotificationSettings settingsStore;

    public TextWatcher textWatcher = new NotifyContentTextWatcher(this);

    /**
     * Static accessor that lets code outside the class reach the custom text field.
     */
    public static EditText getCustomEditText(NotifyContentSetActivity activity) {
        return activity.chatBackGroundContentTextView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.notification_content);

        initViews();
        initData();
    }

    public final void initViews() {
        defaultChoiceImageView = findViewById(R.id.notification_content_default_imageview);
        customChoiceImageView = findViewById(R.id.notification_content_custom_imageview);
        chatBackGroundContentTextView = findViewById(R.id.notification_content_custom_edittext);
    }

    public final void initData() {
        settingsStore = new NotificationSettings(this);
        // The watcher is attached before setText below, so it also sees the restored text.
        chatBackGroundContentTextView.addTextChangedListener(textWatcher);

        Intent intent = getIntent();
        if (intent != null) {
            recordId = intent.getLongExtra("ID", 0);
            String currentContent = intent.getStringExtra("content");
            int choice = intent.getIntExtra("choice", 0);
            phoneNumber = intent.getStringExtra("phone_number");
            enterType = intent.getIntExtra("enterType", 0);
            chatBackGroundContentTextView.setText(currentContent);
            if (!DateTextUtil.isEmpty(currentContent)) {
                // Puts the cursor after the restored text; skipped when that text is null or
                // empty.
                chatBackGroundContentTextView.setSelection(currentContent.length());
            }

            // Choice 0 shows the default mark; any other value is treated as custom and also
            // reveals the edit box.
            if (choice == 0) {
                defaultChoiceImageView.setVisibility(View.VISIBLE);
                selectedImageView = defaultChoiceImageView;
            } else {
                customChoiceImageView.setVisibility(View.VISIBLE);
                chatBackGroundContentTextView.setVisibility(View.VISIBLE);
                selectedImageView = customChoiceImageView;
            }

            TextView title = findViewById(R.id.notifications_content_title_textview);
            // Types 3 and 8 get the incomecall title, 5 and 9 the misscall title, 7 the message
            // title; other types keep the layout's title.
            if (enterType == 3 || enterType == 8) {
                title.setText(R.string.notification_incomecall_content);
            } else if (enterType == 5 || enterType == 9) {
                title.setText(R.string.notification_misscall_content);
            } else if (enterType == 7) {
                title.setText(R.string.private_msg_content);
            }
        }
    }

    // 保存当前设置
    @Override
    public void finish() {
        String content = chatBackGroundContentTextView.getText().toString();

        // Custom counts only with non-empty text: custom with "" saves choice 0, custom with "Hi"
        // saves 1, and default saves 0 along with whatever text is in the box.
        boolean isCustom = selectedImageView == customChoiceImageView;
        int choice = 0;
        if (isCustom) {
            if (content.length() == 0) {
                content = "";
            } else {
                choice = 1;
            }
        }

        // Types 8, 9 and 7 store two values per phone number, the text and a "0" or "1" choice;
        // other types go to setAlertSetting keyed by recordId, with enterType passed along.
        if (enterType == 8) {
            settingsStore.saveSingleSetting(phoneNumber, "cm:private_phone_call", content);
            Logger.info("NotifyContentSetActivity", "enterType:" + enterType + ", phoneNumber:" + phoneNumber + ", msgChoice:" + choice + ", result:" + content);
            if (choice == 0) {
                settingsStore.saveSingleSetting(phoneNumber, "cm:private_phone_call_choice", "0");
            } else {
                settingsStore.saveSingleSetting(phoneNumber, "cm:private_phone_call_choice", "1");
            }
        } else if (enterType == 9) {
            settingsStore.saveSingleSetting(phoneNumber, "private_phone_missed_call", content);
            Logger.info("NotifyContentSetActivity", "enterType:" + enterType + ", phoneNumber:" + phoneNumber + ", msgChoice:" + choice + ", result:" + content);
            if (choice == 0) {
                settingsStore.saveSingleSetting(phoneNumber, "cm:private_phone_missed_call_choice", "0");
            } else {
                settingsStore.saveSingleSetting(phoneNumber, "cm:private_phone_missed_call_choice", "1");
            }
        } else if (enterType == 7) {
            settingsStore.saveSingleSetting(phoneNumber, "cm:private_sms_content", content);
            Logger.info("NotifyContentSetActivity", "enterType:" + enterType + ", phoneNumber:" + phoneNumber + ", msgChoice:" + choice + ", result:" + content);
            if (choice == 0) {
                settingsStore.saveSingleSetting(phoneNumber, "cm:private_phone_sms_choice", "0");
            } else {
                settingsStore.saveSingleSetting(phoneNumber, "cm:private_phone_sms_choice", "1");
            }
        } else {
            settingsStore.setAlertSetting(String.valueOf(recordId), content, choice, enterType);
            Logger.info("NotifyContentSetActivity", "enterType:" + enterType + ", id:" + recordId + ", msgChoice:" + choice + ", result:" + content);
        }

        // Runs for every enterType, before the activity closes.
        SecretaryReminder.markSetFriendNotify(this);
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.notifications_content_back_btn: {
            finish();
        }
        break;

        case R.id.notification_content_default_relativelayout: {
            // 选择默认
            selectedImageView.setVisibility(View.GONE);
            selectedImageView = defaultChoiceImageView;
            selectedImageView.setVisibility(View.VISIBLE);
            // Hiding the box keeps its text, and finish still saves that text with choice 0.
            chatBackGroundContentTextView.setVisibility(View.GONE);
        }
        break;

        case R.id.notification_content_custom_relativelayout: {
            // 选择自定义
            selectedImageView.setVisibility(View.GONE);
            selectedImageView = customChoiceImageView;
            chatBackGroundContentTextView.setVisibility(View.VISIBLE);
            selectedImageView.setVisibility(View.VISIBLE);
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
