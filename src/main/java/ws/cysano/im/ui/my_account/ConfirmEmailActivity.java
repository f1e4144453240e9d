/*
 * Drives the email-confirmation step of super-password setup. On every resume it reads the linked
 * email and the intent's PinCode, takes the Jucore client instance, marks setup as in progress in
 * settings, starts SuperPasswordTimer, registers a client callback that forwards to
 * ConfirmEmailHandler, and registers ConfirmEmailReceiver for two broadcast actions. onPause
 * undoes the callback, the timer and the receiver, so resume and pause must stay paired. Clicks
 * either send a check request to the server or open one of five alert dialogs. The static helpers
 * let the handler, receiver and listeners read fields and call private steps from outside.
 */
package ws.cysano.im.ui.my_account;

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

import app.core.AppState;
import app.countrycode.Country;
import k.a.a.h.timer.SuperPasswordTimer;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.common.base.ui.account.ConfirmEmailBackListener;
import app.account.listeners.ConfirmEmailClickListener2;
import app.account.listeners.ConfirmEmailHandler;
import app.account.listeners.ConfirmEmailReceiver;
import app.ui.dialog2.CustomDialog;
import app.util.AppInstalledUtil;
import app.util.LoadingDialog;
import app.util.PhoneCallUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ConfirmEmailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built lazily in initData and shown when the confirm button is pressed; onDestroy dismisses
     * it if it is still showing.
     */
    public LoadingDialog progressDialog = null;
    public TextView emailText;
    public Button resendButton;
    public Button changeAccountButton;
    public Button confirmButton;

    public Country accountInfo;
    public String pinCode;

    public String email;

    public boolean isSending = false;
    /**
     * Set to true when the user presses confirm; other classes read it through confirmRequestedOf
     * and change it through setConfirmRequested.
     */
    public boolean confirmRequested = false;
    public Jucore jucore;
    public IClientInstance clientInstance;
    /**
     * Given to whichever client callback onResume registers, so callback results are passed to
     * ConfirmEmailHandler.
     */
    public Handler handler = new ConfirmEmailHandler(this);

    /**
     * Registered on every resume through registerCancelReceiver and unregistered on every pause.
     */
    public BroadcastReceiver receiver = new ConfirmEmailReceiver(this);

    /**
     * These static accessors and wrappers give the helper classes access to this activity's state
     * and server calls.
     */
    public static LoadingDialog progressDialogOf(ConfirmEmailActivity activity) {
        return activity.progressDialog;
    }

    public static String emailOf(ConfirmEmailActivity activity) {
        return activity.email;
    }

    public static boolean confirmRequestedOf(ConfirmEmailActivity activity) {
        return activity.confirmRequested;
    }

    public static void requestLinkEmail(ConfirmEmailActivity activity) {
        activity.linkEmailAccount();
    }

    public static void requestCancelSetup(ConfirmEmailActivity activity) {
        activity.cancelSetupSuperPassword();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_confirm_email_btn:
                // When AppState's isBusy flag is set, the check goes ahead: the dialog is shown
                // and confirmRequested is set before the request is sent. Otherwise alert 2, the
                // connection-out message, appears instead.
                if (AppState.getInstance().isBusy) {
                    progressDialog.show();
                    confirmRequested = true;
                    checkSuperPassword();
                }
                else {
                    showAlert(2);
                }
                break;
            case R.id.account_confirm_email_resend_btn:
                if (AppState.getInstance().isBusy) {
                    // Alert 3 explains that the email did not arrive; its Continue button is
                    // handled by ConfirmEmailClickListener2.
                    showAlert(3);
                }
                else {
                    showAlert(2);
                }
                break;
            case R.id.account_confirm_email_not_receive_relativelayout:
                Intent intent = new Intent();
                intent.setClass(ConfirmEmailActivity.this, EmailReceiveActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.my_login_account_change_btn:
                // Both the change-account button and the back button open the leave warning, alert
                // 4. Its confirm button is handled by ConfirmEmailBackListener.
                showAlert(4);
                break;
            case R.id.account_confirm_email_back_btn:
                showAlert(4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.super_password_account_confirm_email);
        bindViews();
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before any onResume has built the dialog.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key is swallowed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the key keeps the system from closing the activity. Leaving this screen
            // goes through the back button's warning dialog instead.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reverses the three registrations made in onResume, in the same order.
        jucore.unRegistInstCallback();
        SuperPasswordTimer.getInstance().cancelTimer();

        // Matches the registerReceiver call that initData makes on every resume.
        this.unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This must run before the callbacks are registered, because it assigns jucore. It runs on
        // every resume, so the email is re-read; the LoadingDialog is built once.
        initData();
        // Started here and cancelled in onPause, so the timer runs only while this screen is in
        // the foreground.
        SuperPasswordTimer.getInstance().startTimer();
        // register callback
        if (AppInstalledUtil.isVaultPackage(this)) {
            MyVaultClientInstCallback vaultMyClientInstCallback = new MyVaultClientInstCallback(this);
            vaultMyClientInstCallback.registHandler(handler);
            jucore.registInstCallback(vaultMyClientInstCallback);
        }
        else {
            MyClientInstCallback myClientInstCallback = new MyClientInstCallback(this);
            myClientInstCallback.registHandler(handler);
            jucore.registInstCallback(myClientInstCallback);
        }

    }

    /**
     * Checks whether the super password setup is finished.
     */
    public final void checkSuperPassword() {
        // Needs clientInstance, which initData sets during onResume; calling this before the first
        // resume would throw a NullPointerException. The request uses a fixed cookie 0 and tag 6
        // and includes the device id, user id and login token.
        String deviceId = clientInstance.CopyDeviceID();
        long userId = clientInstance.GetUserID();
        String loginTokenLong = clientInstance.GetLoginToken();
        clientInstance.CheckSuperPasswordSetup(0, 6, loginTokenLong,
                deviceId, userId);
    }

    public final void cancelSetupSuperPassword() {
        String deviceId = clientInstance.CopyDeviceID();
        // Uses a fixed cookie 0 and tag 5, the same device id lookup as the check request, and 0
        // as the last argument.
        clientInstance.CancelSetupSuperPassword(0, 5,
                deviceId, 0);
    }

    public final void initData() {
        // The dialog is created once and then reused on later resumes.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        // emailText must already exist; bindViews runs in onCreate, before the first onResume.
        email = SettingDatabase.getSetting(SettingPrefs.linkEmailKey, this);
        emailText.setText(email);
        registerCancelReceiver();

        // Returns null if the launching intent has no PinCode extra; linkEmailAccount then sends
        // that null.
        pinCode = getIntent().getStringExtra("PinCode");
        accountInfo = PhoneCallUtil.detectDefaultCountry(this);
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();

        // Records that super-password setup is in progress, and stores the current user's label
        // under the password key.
        SettingDatabase.saveBooleanSetting(SettingPrefs.isSettingSuperPasswordKey, true, this);
        SettingDatabase.saveSetting(SettingPrefs.passwordOnSettingSuperPasswordKey, AppState.getInstance().getCurrentUser().label, this);
    }

    public final void registerCancelReceiver() {
        // One receiver handles both the cancel action and the check action.
        IntentFilter iFilter = new IntentFilter("ws.cysano.im.model.constant.CANCEL.SET_SUPER_PASSWORD");
        iFilter.addAction("ws.cysano.im.model.constant.CHECK.SET_SUPER_PASSWORD");
        registerReceiver(receiver, iFilter);
    }

    public final void bindViews() {
        emailText = (TextView) findViewById(R.id.account_confirm_email_tv);
        resendButton = (Button) findViewById(R.id.account_confirm_email_resend_btn);
        changeAccountButton = (Button) findViewById(R.id.my_login_account_change_btn);
        confirmButton = (Button) findViewById(R.id.account_confirm_email_btn);
    }

    /**
     * Link Email Account to the server.
     */
    public final void linkEmailAccount() {
        // Reads the country of the current locale. isChina becomes 1 only for "CN" in any letter
        // case, so "cn" gives 1 and "US" gives 0.
        String countryCode = getResources().getConfiguration().locale.getCountry();
        String emailAddress = emailText.getText().toString().trim().toLowerCase();
        int isChina = countryCode.equalsIgnoreCase("CN") ? 1 : 0;
        // Unlike the check and cancel requests, this one takes a fresh cookie and tag from
        // CmdCookieAndTag. Integer.parseInt turns a phoneCode such as "86" into 86 and throws
        // NumberFormatException if the value is not a plain integer.
        clientInstance.LinkEmailAccount(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(),
                emailAddress,
                pinCode, Integer.parseInt(accountInfo.phoneCode), isChina);
    }

    /**
     * Returns the value it stores, so a caller can set the flag and test it in one expression.
     */
    public static boolean setConfirmRequested(ConfirmEmailActivity activity, boolean confirmRq) {
        activity.confirmRequested = confirmRq;
        return confirmRq;
    }

    /**
     * 1: duplicate email, 2: connection out, 3: email not received,
     * 4: leave warning, 5: confirm warning.
     */
    public final void showAlert(int key) {
        // Builds a new dialog on every call; a key outside 1 to 5 builds one but never shows it.
        CustomDialog dialogBuilder = new CustomDialog(this);
        switch (key) {
            case 1:
                dialogBuilder.setTitle(R.string.info);
                dialogBuilder.showMessageResource(R.string.my_account_login_duplicate_email);
                dialogBuilder.showSingleButton(R.string.ok, null);
                dialogBuilder.show();
                break;

            case 2:
                dialogBuilder.setTitle(R.string.my_account_login_connection_out);
                dialogBuilder.showMessageResource(R.string.my_account_login_connection_check);
                dialogBuilder.showSingleButton(R.string.ok, null);
                dialogBuilder.show();
                break;

            case 3:
                dialogBuilder.setTitle(R.string.my_account_email_confirm_not_receive_title);
                String msg = getString(R.string.my_account_email_confirm_not_receive_content1);
                msg += "\n" + getString(R.string.my_account_email_confirm_not_receive_content2);
                // Left alignment is needed for the two-part text joined by a newline.
                dialogBuilder.alignMessageLeft();
                dialogBuilder.showMessage(msg);
                dialogBuilder.setPositiveButton(R.string.setup_continue, new ConfirmEmailClickListener2(
                        ConfirmEmailActivity.this));
                dialogBuilder.setNegativeButton(R.string.cancel, null);
                dialogBuilder.show();
                break;

            case 4:
                // Unlike cases 1 to 3, this case sets the title from a resolved string through
                // setTitleText instead of passing a resource id.
                dialogBuilder.setTitleText(getString(R.string.info));
                dialogBuilder.showMessage(getString(R.string.Key_5138_set_email_confirm_warning_1));
                dialogBuilder.setPositiveButton(R.string.more_activity_rate_ok, new ConfirmEmailBackListener(
                        ConfirmEmailActivity.this));
                dialogBuilder.setNegativeButton(R.string.cancel, null);
                dialogBuilder.show();
                break;

            case 5:
                dialogBuilder.setTitleText(getString(R.string.Key_5130_set_email_confirm_title));
                dialogBuilder.showMessage(getString(R.string.Key_5139_set_email_confirm_warning_content));
                dialogBuilder.showSingleButton(R.string.more_activity_rate_ok, null);
                dialogBuilder.show();
                break;

            default:
                break;
        }
    }

    /**
     * Static entry point so helper classes can open any of the keyed alerts.
     */
    public static void displayAlert(ConfirmEmailActivity activity, int key) {
        activity.showAlert(key);
    }
}
