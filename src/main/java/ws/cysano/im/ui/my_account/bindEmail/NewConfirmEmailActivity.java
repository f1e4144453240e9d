/*
 * Shows the email waiting for confirmation during super password setup and lets the user confirm
 * it, resend, change it or leave. Each onResume reloads the email and pin code, marks setup as in
 * progress in settings, starts the shared timer, and registers a broadcast receiver plus a client
 * callback that routes responses to callbackHandler. onPause undoes all three, so they stay paired
 * per resume. Confirming sends CheckSuperPasswordSetup, while linkEmailAccount and
 * cancelSuperPasswordSetup send the other two requests and are reachable through the public static
 * helpers. Prompts are numbered dialogs built by showPromptDialog, and the hardware back key is
 * consumed.
 */
package ws.cysano.im.ui.my_account.bindEmail;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import app.analytics.GaReporter;
import app.core.AppState;
import app.countrycode.Country;
import k.a.a.h.timer.SuperPasswordTimer;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.account.listeners.bindemail.NewConfirmEmailHandler;
import app.account.listeners.bindemail.NewConfirmEmailReceiver;
import app.account.listeners.bindemail.NewConfirmEmailResendListener;
import app.account.listeners.bindemail.NewConfirmEmailShowListener;
import app.ui.dialog2.CustomDialog;
import app.util.AppInstalledUtil;
import app.util.LoadingDialog;
import app.util.PhoneCallUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.ui.my_account.EmailReceiveActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class NewConfirmEmailActivity extends BaseActivity implements View.OnClickListener {

    public Button resendButton;
    public Button changeButton;
    public TextView confirmEmailText;
    public Button confirmButton;

    public String email;
    public String pinCode;
    public Country emailInfo;
    public Jucore jucore;
    public IClientInstance clientInstance;
    public boolean confirmPending = false;
    public LoadingDialog progressDialog = null;
    /**
     * Set when the confirm button starts a check; read and reset through isConfirmClicked and
     * setConfirmClicked.
     */
    public boolean confirmClicked = false;

    /**
     * Registered by registerActionReceiver on each onResume and unregistered in onPause.
     */
    public BroadcastReceiver superPasswordReceiver = new NewConfirmEmailReceiver(this);
    /**
     * Handed to the client callback in onResume, so server responses reach this activity through
     * this handler.
     */
    public Handler callbackHandler = new NewConfirmEmailHandler(this);

    /**
     * These static helpers read fields or call methods of the given activity. setConfirmClicked
     * returns the value it stored, so passing false returns false.
     */
    public static LoadingDialog getProgressDialog(NewConfirmEmailActivity activity) {
        return activity.progressDialog;
    }

    public static String getEmail(NewConfirmEmailActivity activity) {
        return activity.email;
    }

    public static boolean isConfirmClicked(NewConfirmEmailActivity activity) {
        return activity.confirmClicked;
    }

    public static void requestLinkEmailAccount(NewConfirmEmailActivity activity) {
        activity.linkEmailAccount();
    }

    public static void requestCancelSuperPasswordSetup(NewConfirmEmailActivity activity) {
        activity.cancelSuperPasswordSetup();
    }

    public static boolean setConfirmClicked(NewConfirmEmailActivity activity, boolean confirmClicked) {
        activity.confirmClicked = confirmClicked;
        return confirmClicked;
    }

    public static void openPromptDialog(NewConfirmEmailActivity activity, int id) {
        activity.showPromptDialog(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK from the email-receive screen, started with request code 0, closes this
        // screen with OK; super is not called here.
        if(requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_login_account_change_btn:
                showPromptDialog(4);
                GaReporter.logEventIfNotNull(this, "bind email", "修改邮箱", null, 0L);
                break;
            case R.id.account_confirm_email_btn:
                // When AppState's isBusy flag is true, the dialog is shown and the check request
                // is sent. progressDialog is non-null here because initData built it on resume.
                // When the flag is false, only prompt 2 appears and no request is made.
                if (AppState.getInstance().isBusy) {
                    progressDialog.show();
                    confirmClicked = true;
                    checkSuperPasswordSetup();
                    GaReporter.logEventIfNotNull(this, "bind email", "确认邮箱-点击ok", null, 0L);
                } else {
                    showPromptDialog(2);
                }
                break;
            case R.id.new_link_email_top_close_textview:
                GaReporter.logEventIfNotNull(this, "bind email", "退出绑定邮箱", null, 0L);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.account_confirm_email_resend_btn:
                // Uses the same flag check: true opens prompt 3, whose continue button goes to
                // NewConfirmEmailResendListener, and false opens prompt 2.
                if (AppState.getInstance().isBusy) {
                    showPromptDialog(3);
                } else {
                    showPromptDialog(2);
                }
                break;
            case R.id.account_confirm_email_back_btn:
                showPromptDialog(4);
                break;
            case R.id.account_confirm_email_not_receive_relativelayout:
            	Intent intent = new Intent();
            	intent.setClass(NewConfirmEmailActivity.this, EmailReceiveActivity.class);
            	intent.putExtra("exit", true);
            	// Request code 0 matches onActivityResult, so an OK from that screen closes this
            	// one too.
            	startActivityForResult(intent, 0);
            	GaReporter.logEventIfNotNull(this, "bind email", "没有收到link邮件按钮事件", null, 0L);
            	break;
        }
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.super_password_account_confirm_email_new);

        findViews();
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so leaving has to go through the on-screen controls instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // do nothing, disable system button
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes, in reverse order, what onResume set up: the client callback, the timer and the
        // receiver. The next resume registers them again.
        jucore.unRegistInstCallback();
        SuperPasswordTimer.getInstance().cancelTimer();

        unregisterReceiver(superPasswordReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must run first because it assigns jucore, which is still null on the first resume until
        // then, and it registers superPasswordReceiver.
        initData();

        SuperPasswordTimer.getInstance().startTimer();
        // The callback class depends on the installed package; both kinds get the same handler and
        // are registered the same way.
        if (AppInstalledUtil.isVaultPackage(this)) {
            MyVaultClientInstCallback myClientInstance = new MyVaultClientInstCallback(this);
            myClientInstance.registHandler(callbackHandler);
            jucore.registInstCallback(myClientInstance);
        } else {
            MyClientInstCallback myClientInstance = new MyClientInstCallback(this);
            myClientInstance.registHandler(callbackHandler);
            jucore.registInstCallback(myClientInstance);
        }
    }

    public final void checkSuperPasswordSetup() {
        // Device id, user id and login token are read fresh on each call, and the first two
        // arguments are a fixed 0L and 6.
        String deviceId = clientInstance.CopyDeviceID();
        long userId = clientInstance.GetUserID();
        String loginToken = clientInstance.GetLoginToken();

        clientInstance.CheckSuperPasswordSetup(0L, 6,
                loginToken, deviceId, userId);
    }

    public final void cancelSuperPasswordSetup() {
        String deviceId = clientInstance.CopyDeviceID();
        // Sends only the device id, with fixed values 0L, 5 and 0L for the other arguments.
        clientInstance.CancelSetupSuperPassword(0L, 5,
                deviceId, 0L);
    }

    public final void initData() {
        // The dialog is built on the first resume and reused after that. onDestroy dismisses it
        // if it is showing.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }

        // Re-read on every resume, so an email changed on another screen shows once the user
        // returns here.
        email = SettingDatabase.getSetting(SettingPrefs.linkEmailKey, this);
        confirmEmailText.setText(email);
        registerActionReceiver();

        Intent intent = getIntent();
        // Null when the launch intent has no PinCode extra; it is passed unchanged to
        // LinkEmailAccount.
        pinCode = intent.getStringExtra("PinCode");

        emailInfo = PhoneCallUtil.detectDefaultCountry(this);

        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        // Marks setup as in progress and stores the current user's label.
        // GuidePageLinkEmailActivity reads that flag to decide whether to redirect here.
        SettingDatabase.saveSetting(SettingPrefs.isSettingSuperPasswordKey, true, this);
        SettingDatabase.saveSetting(SettingPrefs.passwordOnSettingSuperPasswordKey, AppState.getInstance().getCurrentUser().label, this);
    }

    public final void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ws.cysano.im.model.constant.CANCEL.SET_SUPER_PASSWORD");
        filter.addAction("ws.cysano.im.model.constant.CHECK.SET_SUPER_PASSWORD");

        registerReceiver(superPasswordReceiver, filter);
    }

    public final void findViews() {
        confirmEmailText = (TextView) findViewById(R.id.account_confirm_email_tv);
        resendButton = (Button) findViewById(R.id.account_confirm_email_resend_btn);
        changeButton = (Button) findViewById(R.id.my_login_account_change_btn);
        confirmButton = (Button) findViewById(R.id.account_confirm_email_btn);

        // Only the close text gets this activity as its click listener here; the other views are
        // just kept as fields.
        TextView closeTextView = (TextView) findViewById(R.id.new_link_email_top_close_textview);
        closeTextView.setOnClickListener(this);
    }

    public final void linkEmailAccount() {
        Locale locale = getResources().getConfiguration().locale;
        String country = locale.getCountry();

        String emailStr = confirmEmailText.getText().toString().trim().toLowerCase();

        // The last argument is 1 when the configured locale's country is CN in any letter case,
        // and 0 otherwise. Each call takes a fresh cookie and tag from CmdCookieAndTag. A
        // non-numeric phoneCode makes Integer.parseInt throw NumberFormatException.
        if (country.equalsIgnoreCase("CN")) {
            clientInstance.LinkEmailAccount(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(), emailStr, pinCode, 
                  Integer.parseInt(emailInfo.phoneCode), 1);
        } else {
            clientInstance.LinkEmailAccount(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(), emailStr, pinCode, 
                 Integer.parseInt(emailInfo.phoneCode), 0);
        }
    }

    public final void showPromptDialog(int id) {
        // A new dialog is built on every call; an id other than 1 to 5 builds one that is never
        // shown.
        CustomDialog dialog = new CustomDialog(NewConfirmEmailActivity.this);
        switch (id) {
            // Prompt 2 reports a connection failure and has a single OK button.
            case 2: {
                dialog.setTitle(R.string.my_account_login_connection_out);
                dialog.showMessageResource(R.string.my_account_login_connection_check);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
            }
            break;
            // Prompt 4 is the change-email warning: OK runs NewConfirmEmailShowListener and cancel
            // only closes the dialog.
            case 4: {
                dialog.setTitleText(getString(R.string.attention));
                dialog.showMessage(getString(R.string.Key_5138_set_email_confirm_warning_1));
                dialog.setPositiveButton(R.string.more_activity_rate_ok, new NewConfirmEmailShowListener(this));
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
            }
            break;
            // Prompt 1 is the duplicate-email notice with a single OK button.
            case 1: {
                dialog.setTitle(R.string.info);
                dialog.showMessageResource(R.string.my_account_login_duplicate_email);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
            }
            break;
            case 3: {
                dialog.setTitle(R.string.my_account_email_confirm_not_receive_title);
                // Two strings joined by a newline. alignMessageLeft is needed for the break to
                // show.
                String message = getString(R.string.my_account_email_confirm_not_receive_content1) + "\n"
                        + getString(R.string.my_account_email_confirm_not_receive_content2);
                dialog.alignMessageLeft();
                dialog.showMessage(message);
                dialog.setPositiveButton(R.string.setup_continue, new NewConfirmEmailResendListener(this));
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
            }
            break;
            // Prompt 5 is a confirm warning whose single OK button has no action.
            case 5: {
                dialog.setTitleText(getString(R.string.Key_5130_set_email_confirm_title));
                dialog.showMessage(getString(R.string.Key_5139_set_email_confirm_warning_content));
                dialog.showSingleButton(R.string.more_activity_rate_ok, null);
                dialog.show();
            }
            break;
        }
    }
}
