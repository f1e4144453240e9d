/*
 * Shows an SMS compose screen filled from intent extras: recipients rendered as name<number>
 * pairs, and an invite message formatted with a device id. On send, unless a package check shows
 * an info dialog instead, the numbers are recorded in a JSON array setting and a group SMS goes
 * out when PhoneCallUtil.useSimCard is set; if it is not set, a failure toast appears. After a
 * send attempt the screen closes either way. initViews must run before populateFields, which
 * writes into the edit texts.
 */
package ws.cysano.im.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.core.constants.SettingKeys;
import app.telvivex.db.SettingDatabase;
import app.ui.dialog2.CustomDialog;
import app.ui.country.PhoneNumbers;
import app.contacts.handler.SendSmsCloseClickListener;
import app.util.AppInstalledUtil;
import app.util.DateTextUtil;
import app.util.Logger;
import app.util.ClickGuard;
import app.util.PhoneCallUtil;

import org.json.JSONArray;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SendSmsActivity extends BaseActivity implements View.OnClickListener {
    public EditText phonesEdit;
    public EditText contentEdit;
    public Button sendButton;
    public TextView cancelButton;

    public String deviceId;
    public String[] names;
    public String[] phones;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.send_sms);

        initViews();
        populateFields();
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.send_message_send_btn:
                // send messages
                if (AppInstalledUtil.isSentryPackage(this)) {
                    CustomDialog messageDialog = new CustomDialog(this);
                    messageDialog.setTitle(R.string.info);
                    messageDialog.showMessage("This function is not yet available.");
                    messageDialog.showSingleButton(R.string.ok, new SendSmsCloseClickListener(this));
                    messageDialog.show();
                    return;
                }
                // Without a usable SIM path, nothing is saved and no result is set, so the caller
                // gets the default RESULT_CANCELED when finish runs.
                if (PhoneCallUtil.useSimCard) {
                    List<String> phoneList = new ArrayList<>();
                    for (int i = 0; i < this.phones.length; ++i) {
                        phoneList.add(phones[i]);
                    }
                    // Numbers are recorded before the SMS is handed off, so they are stored even
                    // if sending later fails.
                    saveInvitedPhones(phoneList);
                    String content = contentEdit.getText().toString();
                    PhoneCallUtil.sendGroupSms(this, phoneList, content);
                    setResult(RESULT_OK);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.sms_send_fail, Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
            case R.id.send_message_cancel_btn:
                finish();
                break;
        }
    }

    /**
     * The names array must hold at least as many entries as phones. For example, phones [123, 456]
     * with names [A, B] give "A<123>,B<456>", with the cursor placed at the end.
     */
    public final void populateFields() {
        Intent intent = getIntent();

        if (intent != null) {
            this.phones = intent.getStringArrayExtra("phones");
            this.names = intent.getStringArrayExtra("names");
            this.deviceId = intent.getStringExtra("deviceID");
            // display group sms send
            String content = String.format(getResources().getString(R.string.invite_message_content), deviceId);
            contentEdit.setText(content);
            String from = intent.getStringExtra("from");
            if (!DateTextUtil.isEmpty(from) && from.equals("messagechooseactivity")) {
                contentEdit.setText("");
            }
        }

        StringBuffer phonesData = new StringBuffer();
        for (int i = 0; i < phones.length; ++i) {
            if (i < phones.length - 1) {
                phonesData.append(names[i] + "<" + phones[i] + ">,");
            } else {
                phonesData.append(names[i] + "<" + phones[i] + ">");
            }
        }
        phonesEdit.setText(phonesData.toString());
        phonesEdit.setSelection(phonesData.length());
    }

    public final void initViews() {
        phonesEdit = (EditText) findViewById(R.id.send_message_phones_value_edittext);
        contentEdit = (EditText) findViewById(R.id.send_message_bottom_content_edittext);

        sendButton = (Button) findViewById(R.id.send_message_send_btn);
        sendButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.send_message_cancel_btn);
        cancelButton.setOnClickListener(this);
    }

    /*
     *  save the invited phones
     */
    public final void saveInvitedPhones(List<String> invitedPhones) {
        String phonesItem = SettingDatabase.getSetting(SettingKeys.INVITED_PHONES_KEY, this);
        try {
            JSONArray jsonArray = null;
            if (DateTextUtil.isEmpty(phonesItem)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(phonesItem);
            }
            for (String item : invitedPhones) {
                jsonArray.put(PhoneNumbers.extractDigits(item));
            }
            SettingDatabase.saveSetting(SettingKeys.INVITED_PHONES_KEY, jsonArray.toString(), this);
        } catch (Exception e) {
            Logger.info("SendSmsActivity", "exception = " + e.getMessage());
        }
    }
}
