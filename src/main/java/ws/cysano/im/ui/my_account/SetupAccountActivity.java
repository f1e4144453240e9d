/*
 * Links an email address to the account. Confirm checks the address against a regex and the
 * account.isBusy flag, shows a loading dialog, makes a fresh verify code and sends
 * LinkEmailAccount through the Jucore client. Replies come back through a client callback that
 * onResume registers with this activity's SetupAccountHandler. The shared AccountTimer countdown
 * posts to that same handler, and the static accessors let the handler reach views, the dialog and
 * the code. onPause detaches the timer handler and unregisters the callback, so both are tied to
 * the visible period.
 */
package ws.cysano.im.ui.my_account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.regex.Pattern;

import app.core.AppState;
import app.countrycode.Country;
import k.a.a.h.timer.AccountTimer;
import k.a.a.h.timer.VerifyCodeGenerator;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.account.listeners.SetupAccountHandler;
import app.ui.dialog2.CustomDialog;
import app.util.AppInstalledUtil;
import app.util.LoadingDialog;
import app.util.PhoneCallUtil;
import app.util.SoftKeyboardUtil;
import app.util.ToastUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Set up login e-mail account
 *
 */
public class SetupAccountActivity extends BaseActivity implements View.OnClickListener {
    public EditText emailEditText;
    public RelativeLayout timeLayout;
    public Button confirmButton;
    public TextView timeTextView;
    public Country country;
    public Jucore jucore;
    public IClientInstance clientInstance;
    public LoadingDialog loadingDialog = null;
    /**
     * One handler per instance is shared by the timer and the client callback, so both send their
     * messages to the same place.
     */
    public Handler handler = new SetupAccountHandler(this);
    public AccountTimer accountTimer;
    /**
     * A new code replaces this value on each valid confirm, before linkEmailAccount reads it; the
     * handler reads it through getVerifyCode.
     */
    public String verifyCode;

    // static accessors for code holding an activity reference
    public static TextView getTimeTextView(SetupAccountActivity activity) {
        return activity.timeTextView;
    }

    public static Button getConfirmButton(SetupAccountActivity activity) {
        return activity.confirmButton;
    }

    public static RelativeLayout getTimeLayout(SetupAccountActivity activity) {
        return activity.timeLayout;
    }

    public static LoadingDialog getLoadingDialog(SetupAccountActivity activity) {
        return activity.loadingDialog;
    }

    public static String getVerifyCode(SetupAccountActivity activity) {
        return activity.verifyCode;
    }

    public static EditText getEmailEditText(SetupAccountActivity activity) {
        return activity.emailEditText;
    }

    /**
     * Lets outside code show the dialogs for error codes 1 and 2.
     */
    public static void showResultDialogFor(SetupAccountActivity activity, int errorCode) {
        activity.showResultDialog(errorCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_login_account);

        // initData assigns jucore here, and onResume, which always runs after onCreate, depends on
        // it.
        initViews();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching the handler while paused keeps timer ticks from updating a hidden screen;
        // onResume attaches it again.
        accountTimer.setHandler((Handler) null);
        jucore.unRegistInstCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // set timer message handler
        accountTimer = AccountTimer.getInstance();
        accountTimer.setHandler(handler);
        int remaining = accountTimer.getRemaining();
        if (remaining > 0) {
            confirmButton.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
            timeTextView.setText(String.valueOf(remaining));
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
        }
        // set Jucore callback
        if (AppInstalledUtil.isVault(this)) {
            MyVaultClientInstCallback myVaultClientInstCallback = new MyVaultClientInstCallback(this);
            myVaultClientInstCallback.registHandler(handler);
            jucore.registInstCallback(myVaultClientInstCallback);
        } else {
            MyClientInstCallback myClientInstCallback = new MyClientInstCallback(this);
            myClientInstCallback.registHandler(handler);
            jucore.registInstCallback(myClientInstCallback);
        }
    }

    @Override
    public void onDestroy() {
        // A dialog still showing is dismissed before destruction, since Android reports a leaked
        // window otherwise.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For request code 5, RESULT_OK closes this screen, and any other result empties the
            // email field for a new entry.
            case 5:
                if (resultCode == RESULT_OK) {
                    finish();
                } else {
                    emailEditText.setText("");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_login_account_back_btn:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                finish();
                break;
            case R.id.set_login_account_confirm_btn:
                // Trimmed text is validated here, and linkEmailAccount reads the field again and
                // lowercases it.
                String email = emailEditText.getText().toString().trim();
                // check email address validity
                if (isValidEmail(email)) {
                    AppState account = AppState.getInstance();
                    if (account.isBusy) {// check internet connection
                        loadingDialog.show();
                        VerifyCodeGenerator verifyCodeGenerator = new VerifyCodeGenerator();
                        // A fresh code is generated on every valid press and stored before the
                        // request is built.
                        verifyCode = verifyCodeGenerator.generate();
                        linkEmailAccount();
                    } else {
                        showResultDialog(2);// network is unavailable, check
                        // connection
                    }
                } else {
                    // An invalid address shows a toast, and no request or code is made.
                    ToastUtil.showToast(this, R.string.my_account_login_email_tip);
                }
                break;
            default:
                break;
        }
    }

    public final void initData() {
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        loadingDialog = new LoadingDialog(this);
        // The detected country supplies the phone code that linkEmailAccount sends.
        country = PhoneCallUtil.detectDefaultCountry(this);
        // Each time the screen is created, the clickInAccountViewKey setting is saved as true.
        SettingDatabase.saveSetting(SettingPrefs.clickInAccountViewKey, true, this);
    }

    public final void initViews() {
        emailEditText = (EditText) findViewById(R.id.set_login_account_email);
        timeLayout = (RelativeLayout) findViewById(R.id.set_login_account_time_rl);
        confirmButton = (Button) findViewById(R.id.set_login_account_confirm_btn);
        timeTextView = (TextView) findViewById(R.id.set_login_accout_time_tv);
    }

    public final void linkEmailAccount() {
        // The address is sent in lowercase; the regex accepts both cases, so validation does not
        // depend on this step.
        String email = emailEditText.getText().toString().trim().toLowerCase();
        Locale lc = getResources().getConfiguration().locale;
        String country = lc.getCountry();
        // isChina is 1 only when the locale country equals "CN" in any case; for example, zh_CN
        // gives 1 and en_US gives 0.
        int isChina = 0;
        if (country.equalsIgnoreCase("CN")) {
            isChina = 1;
        }
        // Integer.parseInt throws NumberFormatException if phoneCode is not a plain integer
        // string, while a value such as "86" is sent as 86.
        clientInstance.LinkEmailAccount(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(), email,
                verifyCode, Integer.parseInt(this.country.phoneCode), isChina);
    }

    /**
     * error dialog
     */
    public final void showResultDialog(int errorCode) {
        // Nothing is shown while the activity is finishing, so a late callback cannot open a
        // dialog over a closing screen.
        if (isFinishing()) {
            return;
        }

        CustomDialog dialog = new CustomDialog(SetupAccountActivity.this);
        // Only codes 1 (duplicate email) and 2 (connection) show a dialog; for any other code the
        // dialog is built and never shown.
        switch(errorCode){
            case 1 :
                dialog.setTitle(R.string.info);
                dialog.showMessageResource(R.string.my_account_login_duplicate_email);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            case 2 :
                dialog.setTitle(R.string.my_account_login_connection_out);
                dialog.showMessageResource(R.string.my_account_login_connection_check);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
        }
    }

    public final boolean isValidEmail(String email) {
        // 字符串正则验证
        String pattern = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        return Pattern.compile(pattern).matcher(email).matches();
    }
}
