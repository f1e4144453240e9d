/*
 * Runs the phone-number entry step of setup. The user picks a country and types digits on an
 * on-screen dial pad. The number is checked by local rules and by the Jucore phone-number parser
 * before a confirmation dialog appears. Listener objects created here call back in through the
 * static accessors, so fields such as phoneNumber, formattedNumber, busy and attemptCount, plus
 * the shared AppState.state, are read and written from both sides. Depending on the "linkPhone"
 * intent extra, a confirmed number either goes straight to primary-number registration or starts
 * an activation-user check. Per-number request counts live in SettingPrefs under three fixed keys,
 * indexed by the number's slot in registeredNumbers.
 */
package ws.cysano.im.ui.login_registe;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.GaReporter;
import app.core.AppState;
import app.countrycode.Country;
import app.crypto.AesRsaCrypto;
import app.telvivex.db.SettingPrefs;
import app.ui.adapters.DialPadAdapter;
import app.ui.dialog2.CustomDialog;
import app.login.listeners.PhoneNumberTextWatcher;
import app.login.listeners.SetupConnectListener;
import app.client.base.ui.login.SetupCountryCodeListener;
import app.login.listeners.SetupHandler;
import app.login.listeners.SetupKeypadClickListener;
import app.login.listeners.SetupKeypadLongClickListener;
import app.login.listeners.SetupNextListener;
import app.login.listeners.SetupSkipListener;
import app.util.AppInstalledUtil;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.util.SoftKeyboardUtil;
import app.util.ValueHolder;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IsValidNumberReturnValue;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PhoneNumber;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.JucoreAdp.Types.DataStructs.RegisterCmd;
import ws.cysano.im.ui.others.CountryListActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.NumberGridView;
import ws.cysano.sentry.R;

/**
 * The activity is the click listener for its country row, both continue buttons, the back button
 * and the help icon. The dial-pad keys and the text field use the separate listener objects held
 * in fields near the end of the class.
 */
public class SetupActivity extends BaseActivity implements OnClickListener, OnTouchListener {
    /**
     * Used as the log tag, and also sent as the "tag" extra when CountryListActivity is opened.
     */
    public static String TAG = "SetupActivity";

    public RelativeLayout countryCodeLayout;
    public RelativeLayout phoneNumberLayout;
    public LinearLayout buttonLayout;
    public LinearLayout linkButtonLayout;
    public Button continueButton;
    public Button linkContinueButton;
    public Button backButton;
    public RelativeLayout questionLayout;

    public TextView countryCodeView;
    public EditText phoneNumberEdit;
    public TextView titleView;

    public LoadingDialog progressDialog;

    /**
     * Set by loadDefaultCountry or by the CountryListActivity result. Its phoneCode is parsed with
     * Integer.parseInt and Short.parseShort in several methods, so it must hold only digits.
     */
    public Country country;
    public Jucore jucore;
    public IClientInstance clientInstance;
    /**
     * Only read and written through the isBusy and setBusy accessors; no instance method here
     * touches it.
     */
    public boolean busy;
    /**
     * Filled from the "activate" extra and turned into 1 or 0 by activateFlagValue.
     */
    public boolean activateMode;
    public AppState appState;
    public NumberGridView numberGrid;
    public DialPadAdapter numberAdapter;
    /**
     * Set only by a successful checkValidNumber and 0 until then. It is sent in the register
     * command and passed to ActivateActivity in link-phone mode.
     */
    public int areaCode;
    /**
     * Holds up to three distinct digit strings. The size matches the onClick guard that blocks a
     * fourth new number once registeredCount reaches 3.
     */
    public String[] registeredNumbers;
    /**
     * Digits only, produced by normalizePhoneNumber. Every validation and request uses this field.
     */
    public String phoneNumber;
    /**
     * The trimmed text exactly as it appears in the edit field, separators included. It is used
     * only for display in the confirmation dialogs and in ActivateActivity.
     */
    public String formattedNumber;
    public String linkPhoneType;
    /**
     * Changed only through the static accessors; the listener classes own its meaning.
     */
    public int attemptCount;

    /**
     * The request code for startActivityForResult. The dialog ids below continue the same
     * sequence, so they take the values 2 (DIALOG_TIP_GENERAL) through 13 (DIALOG_PHONE_ERROR).
     */
    public final int REQUEST_COUNTRY = 1;
    /**
     * The ids are final fields with constant initializers, which makes them constant variables
     * that the switch in showSetupDialog may use as case labels.
     */
    public final int DIALOG_TIP_GENERAL = REQUEST_COUNTRY + 1;
    public final int DIALOG_ENTER_PHONE = DIALOG_TIP_GENERAL + 1;
    public final int DIALOG_PHONE_STARTS_WITH_ZERO = DIALOG_ENTER_PHONE + 1;
    public final int DIALOG_PHONE_INVALID = DIALOG_PHONE_STARTS_WITH_ZERO + 1;
    public final int DIALOG_VERIFICATION = DIALOG_PHONE_INVALID + 1;
    public final int DIALOG_IS_IT_RIGHT_NUMBER = DIALOG_VERIFICATION + 1;
    public final int DIALOG_WARNING = DIALOG_IS_IT_RIGHT_NUMBER + 1;
    public final int DIALOG_NET_ERROR = DIALOG_WARNING + 1;
    public final int DIALOG_NET_ERROR2 = DIALOG_NET_ERROR + 1;
    public final int DIALOG_NET_ERROR3 = DIALOG_NET_ERROR2 + 1;
    public final int DIALOG_CONFIRM_COUNTRYCODE = DIALOG_NET_ERROR3 + 1;
    public final int DIALOG_PHONE_ERROR = DIALOG_CONFIRM_COUNTRYCODE + 1;

    /**
     * The number of filled slots in registeredNumbers, from 0 to 3. It resets with each new
     * activity instance, because the array is recreated in initData.
     */
    public int registeredCount = 0;
    /**
     * Counts failed pings for handleConnectFailure.
     */
    public int pingFailCount = 0;

    // Static accessors used by this screen's listener classes.
    public static void callNormalizePhoneNumber(SetupActivity activity) {
        activity.normalizePhoneNumber();
    }

    public static Country getCountry(SetupActivity activity) {
        return activity.country;
    }

    public static void callStartActivateActivity(SetupActivity activity) {
        activity.startActivateActivity();
    }

    public static boolean isBusy(SetupActivity activity) {
        return activity.busy;
    }

    public static void callStartVerification(SetupActivity activity) {
        activity.startVerification();
    }

    public static void callHandleConnectFailure(SetupActivity activity) {
        activity.handleConnectFailure();
    }

    public static void callRecordNumberRegistration(SetupActivity activity) {
        activity.recordNumberRegistration();
    }

    public static boolean callIsConnectionIdle(SetupActivity activity) {
        return activity.isConnectionIdle();
    }

    public static void callConnectWithTimeout(SetupActivity activity) {
        activity.connectWithTimeout();
    }

    public static void callConnectToServer(SetupActivity activity) {
        activity.connectToServer();
    }

    public static String getPhoneNumber(SetupActivity activity) {
        return activity.phoneNumber;
    }

    public static int getAttemptCount(SetupActivity activity) {
        return activity.attemptCount;
    }

    /**
     * This is a post-increment, so it returns the value before the change. If attemptCount is 2,
     * it returns 2 and leaves 3.
     */
    public static int incrementAttemptCount(SetupActivity activity) {
        return activity.attemptCount++;
    }

    /**
     * Also returns the old value: if attemptCount is 1, it returns 1 and leaves 0.
     */
    public static int decrementAttemptCount(SetupActivity activity) {
        return activity.attemptCount--;
    }

    public static EditText getPhoneNumberEdit(SetupActivity activity) {
        return activity.phoneNumberEdit;
    }

    public static int callActivateFlagValue(SetupActivity activity) {
        return activity.activateFlagValue();
    }

    public static LoadingDialog getProgressDialog(SetupActivity activity) {
        return activity.progressDialog;
    }

    public static int callFindRegisteredIndex(SetupActivity activity) {
        return activity.findRegisteredIndex();
    }

    public static void callIncrementRegistrationCount(SetupActivity activity, int index) {
        activity.incrementRegistrationCount(index);
    }

    public static int callGetRegistrationCount(SetupActivity activity, int index) {
        return activity.getRegistrationCount(index);
    }

    /**
     * Returns the value it stores so callers can use the assignment inline.
     */
    public static int setAttemptCount(SetupActivity activity, int count) {
        activity.attemptCount = count;
        return count;
    }

    public static void callShowSetupDialog(SetupActivity activity, int id) {
        activity.showSetupDialog(id);
    }

    /**
     * Returns the new flag value, as setAttemptCount does.
     */
    public static boolean setBusy(SetupActivity activity, boolean busy) {
        activity.busy = busy;
        return busy;
    }

    public static void callSendPhoneNumber(SetupActivity activity, String phoneNum, int reaskActiveCode) {
        activity.sendPhoneNumber(phoneNum, reaskActiveCode);
    }

    public void onClick(View view) {
        // Ignores clicks that come too soon after the last one, so a double tap cannot open two
        // dialogs or two country lists.
        if (ClickGuard.isFastClick(1000L)) {
            return;
        }
        switch (view.getId()) {
            case R.id.setup_countrycode_relativelayout:
                // The chosen country comes back through onActivityResult under REQUEST_COUNTRY.
                Intent intent = new Intent(SetupActivity.this, CountryListActivity.class);
                intent.putExtra("tag", TAG);
                intent.putExtra("country", country);
                startActivityForResult(intent, REQUEST_COUNTRY);

                break;
            case R.id.setup_continue_btn:
            case R.id.setup_link_continue_btn:
                // Must run first, because the cap check and validatePhoneNumber both read
                // phoneNumber rather than the edit field.
                normalizePhoneNumber();
                // With three numbers already recorded, only one of them may be used again.
                // findRegisteredIndex returns -2 for any other number, which shows DIALOG_WARNING.
                if (registeredCount >= 3 && findRegisteredIndex() < 0) {
                    showSetupDialog(DIALOG_WARNING);
                } else if (validatePhoneNumber(phoneNumber)) {
                    if (FileUtils.isNetworkAvailable(SetupActivity.this)) {
                        // On success this also stores areaCode. A failed parser check does not
                        // stop the user: DIALOG_IS_IT_RIGHT_NUMBER offers to continue through
                        // SetupSkipListener.
                        if (checkValidNumber(country.phoneCode, phoneNumber)) {
                            GaReporter.logInstallOnce(this, "continue1_ga", "Activation", "continue_after_input_phone_number", null);
                            showSetupDialog(DIALOG_VERIFICATION);
                        } else {
                            showSetupDialog(DIALOG_IS_IT_RIGHT_NUMBER);
                        }
                    } else {
                        FileUtils.showNetworkUnavailable(SetupActivity.this);
                    }
                }
                break;
            case R.id.setup_back_btn:
                finish();
                break;
            case R.id.setup_question_imageview:
                showSetupDialog(DIALOG_TIP_GENERAL);
                break;
            default:
                break;
        }
    }

    /**
     * All checks read the phoneNumber field that normalizePhoneNumber fills. They run in order and
     * stop at the first failing rule, which shows the matching dialog and returns false. The
     * general leading-zero and length rules come before the country-code checks.
     */
    public final boolean validatePhoneNumber(String phoneNumber) {
        if (DateTextUtil.isEmpty(this.phoneNumber)) {
            showSetupDialog(DIALOG_ENTER_PHONE);
            return false;
        } else if (this.phoneNumber.startsWith("0")) {
            showSetupDialog(DIALOG_PHONE_STARTS_WITH_ZERO);
            return false;
        } else if (country.domainName.equals("CN") && this.phoneNumber.startsWith("86")) {
            showSetupDialog(DIALOG_PHONE_STARTS_WITH_ZERO);
            return false;
        } else if (country.domainName.equals("CN") && this.phoneNumber.length() != 11) {
            showSetupDialog(DIALOG_PHONE_INVALID);
            return false;
        } else if (country.domainName.equals("US") && this.phoneNumber.startsWith("1")) {
            showSetupDialog(DIALOG_PHONE_STARTS_WITH_ZERO);
            return false;
        } else if (country.domainName.equals("US") && this.phoneNumber.length() != 10) {
            showSetupDialog(DIALOG_PHONE_INVALID);
            return false;
        } else if (this.phoneNumber.length() < 7) {
            showSetupDialog(DIALOG_PHONE_INVALID);
            return false;
        } else if (country.phoneCode.equals("52") && this.phoneNumber.startsWith("1")) {
            showSetupDialog(DIALOG_CONFIRM_COUNTRYCODE);
            return false;
        } else if (country.phoneCode.equals("54") && this.phoneNumber.startsWith("9")) {
            showSetupDialog(DIALOG_CONFIRM_COUNTRYCODE);
            return false;
        } else if (this.phoneNumber.startsWith(country.phoneCode)) {
            showSetupDialog(DIALOG_CONFIRM_COUNTRYCODE);
            return false;
        }
        return true;
    }

    /**
     * Returning false means the touch event is not consumed here.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setup);
        // initViews must run before initData, which uses titleView, the button layouts, numberGrid
        // and countryCodeView.
        initViews();
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK) {
            // A missing extra leaves country null, and the label and edit field are then left
            // unchanged.
            country = (Country) data.getSerializableExtra("country");
            if (country != null) {
                String countryCodeText;
                Configuration configuration = getResources().getConfiguration();
                // This is the region code of the current locale. "CN" selects the Chinese country
                // name for the label.
                String language = configuration.locale.getCountry();

                if ("CN".equalsIgnoreCase(language)) {
                    countryCodeText = country.chineseName + "(+" + country.phoneCode + ")";
                    countryCodeView.setText(countryCodeText);
                } else {
                    countryCodeText = country.englishName + "(+" + country.phoneCode + ")";
                    countryCodeView.setText(countryCodeText);
                }

                // Clears the entry, since any digits typed belong to the previous country.
                phoneNumberEdit.setText("");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume, so callbacks stop while the screen is not in
        // front.
        jucore.unRegistInstCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyClientInstCallback callback;
        // Fetched again on each resume, and used by the Ping, Connect and register calls.
        clientInstance = jucore.getClientInstance();
        // A vault install gets MyVaultClientInstCallback and others get MyClientInstCallback. Both
        // forward to the same callbackHandler.
        if (AppInstalledUtil.isVaultPackage(this)) {
            MyVaultClientInstCallback vaultCallback = new MyVaultClientInstCallback(this);
            vaultCallback.registHandler(callbackHandler);
            jucore.registInstCallback(vaultCallback);
        } else {
            callback = new MyClientInstCallback(this);
            callback.registHandler(callbackHandler);
            jucore.registInstCallback(callback);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the flag that initData sets outside link-phone mode.
        appState.isRefreshing = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public final void initViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // On a 320x480 display, the explanation text is hidden, presumably to leave room for the
        // keypad.
        if (dm.widthPixels == 320 && dm.heightPixels == 480) {
            findViewById(R.id.activate_explain_textview).setVisibility(View.GONE);
        }

        titleView = (TextView) findViewById(R.id.setup_title_textview);

        countryCodeView = (TextView) findViewById(R.id.setup_countrycode_textview);

        buttonLayout = (LinearLayout) findViewById(R.id.setup_button_layout);
        linkButtonLayout = (LinearLayout) findViewById(R.id.setup_link_button_layout);

        countryCodeLayout = (RelativeLayout) findViewById(R.id.setup_countrycode_relativelayout);
        countryCodeLayout.setOnClickListener(SetupActivity.this);

        phoneNumberLayout = (RelativeLayout) findViewById(R.id.setup_phonenumber_relativelayout);
        phoneNumberEdit = (EditText) findViewById(R.id.setup_phonenumber_editview);
        // The watcher is a field initializer, so it already exists here: instance fields are
        // initialized during construction, before onCreate runs.
        phoneNumberEdit.addTextChangedListener(phoneTextWatcher);
        phoneNumberEdit.setLongClickable(false);
        // Digits come from the numberGrid dial pad, and long-press is disabled so text cannot be
        // pasted in.
        SoftKeyboardUtil.disableSoftKeyboard(this, phoneNumberEdit);

        continueButton = (Button) findViewById(R.id.setup_continue_btn);
        continueButton.setOnClickListener(SetupActivity.this);
        linkContinueButton = (Button) findViewById(R.id.setup_link_continue_btn);
        linkContinueButton.setOnClickListener(SetupActivity.this);
        backButton = (Button) findViewById(R.id.setup_back_btn);
        backButton.setOnClickListener(SetupActivity.this);
        questionLayout = (RelativeLayout) findViewById(R.id.setup_question_imageview);
        questionLayout.setOnClickListener(SetupActivity.this);

        countryCodeLayout.setVisibility(View.VISIBLE);
        phoneNumberLayout.setVisibility(View.VISIBLE);

        // Created once here and shown by connectToServer. handleConnectFailure and onDestroy
        // dismiss it.
        progressDialog = new LoadingDialog(this);
        numberGrid = (NumberGridView) findViewById(R.id.setup_number_gridview);
    }

    public final void initData() {

        Intent intent = getIntent();
        appState = AppState.getInstance();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Reads the flag from the extras bundle. The "linkPhone" value decides between
            // primary-number linking and normal setup.
            activateMode = bundle.getBoolean("activate", false);
            linkPhoneType = intent.getStringExtra("linkPhone");
        }
        // Link-phone mode changes the title and swaps in the link button row. Only normal setup
        // marks appState as refreshing.
        if (linkPhoneType != null && linkPhoneType.equals("linkPhone")) {

            titleView.setText(R.string.link_phone_setup_title);
            buttonLayout.setVisibility(View.GONE);
            linkButtonLayout.setVisibility(View.VISIBLE);
        } else {
            appState.isRefreshing = true;
        }
        jucore = Jucore.getInstance();
        // Gives three tracking slots per activity instance. The counts stored in SettingPrefs
        // outlive it.
        registeredNumbers = new String[3];
        numberAdapter = new DialPadAdapter(this, gridClickListener, gridLongClickListener);
        numberGrid.setAdapter(numberAdapter);
        // Country must load first, because loadDefaultPhoneNumber strips country.phoneCode from
        // the device number.
        loadDefaultCountry();
        loadDefaultPhoneNumber();

    }

    public final void loadDefaultCountry() {
        // Leaves the label unset if no default country is found.
        country = PhoneCallUtil.detectDefaultCountry(this);
        if (country != null) {
            String countryCodeText;
            Configuration configuration = getResources().getConfiguration();
            String language = configuration.locale.getCountry();
            if ("CN".equalsIgnoreCase(language)) {
                countryCodeText = country.chineseName + "(+" + country.phoneCode + ")";
                countryCodeView.setText(countryCodeText);
            } else {
                countryCodeText = country.englishName + "(+" + country.phoneCode + ")";
                countryCodeView.setText(countryCodeText);
            }
        }
    }

    public final void loadDefaultPhoneNumber() {
        phoneNumber = PhoneCallUtil.getPhoneNumber(this);
        if (phoneNumber != null) {

            String countryCode = country.phoneCode;

            // A number starting with "+" drops the plus sign and the code together. For example,
            // code "44" gives index 3, so "+441234567890" becomes "1234567890".
            if (phoneNumber.startsWith("+")) {
                int index = countryCode.length() + 1;
                if (index < phoneNumber.length()) {
                    phoneNumber = phoneNumber.substring(index, phoneNumber.length());
                } else {
                    // If the number is no longer than "+" plus the code, it is kept as it was and
                    // the error is logged.
                    Logger.error(TAG, "getDefaultPhoneNumber(), phoneNum len is shorter than phoneCode.");
                }
            } else if (phoneNumber.startsWith(countryCode)) {
                phoneNumber = phoneNumber.substring(countryCode.length());
            }

            phoneNumberEdit.setText(phoneNumber);
            phoneNumberEdit.setSelection(formattedNumber.length());
        }
    }

    /**
     * Fills a PhoneNumber with the country code as a short, area code 0 and the local length as a
     * byte, then lets the parser build the full number.
     */
    public final String buildWholePhoneNumber(String phoneNumber, String countryCode) {
        String WholePhoneNum = "";
        PhoneNumber PN = new PhoneNumber();
        PN.countryCode = (short) Integer.parseInt(countryCode);
        PN.areacode = 0;
        PN.localNumLen = (byte) phoneNumber.length();
        PN.wholePhoneNum = phoneNumber;
        WholePhoneNum = jucore.getPhoneNumberParser().BuildWholeNumber(phoneNumber, PN, 1);
        // An empty parser result falls back to plain concatenation: code "44" and "1234567890"
        // give "441234567890".
        if (WholePhoneNum.length() == 0) {
            WholePhoneNum = countryCode + phoneNumber;
        }
        return WholePhoneNum;
    }

    /**
     * Despite the parameter name, callers pass country.phoneCode, which is parsed as a short.
     * Success needs a non-null result, errCode 0 and a non-negative area code, and it stores that
     * area code in the field.
     */
    public boolean checkValidNumber(String iso, String phone) {
        IsValidNumberReturnValue isValidNumber = jucore.getPhoneNumberParser()
                .IsValidNumber(Short.parseShort(iso), phone);
        if (isValidNumber != null && isValidNumber.errCode == 0 && isValidNumber.areaCode >= 0) {
            areaCode = (int) isValidNumber.areaCode;
            return true;
        } else {
            return false;
        }
    }

    public final void startVerification() {
        // In link-phone mode, the number is sent straight away with the activate flag as
        // reaskActiveCode. Otherwise the activation-user check is sent.
        if (linkPhoneType != null && linkPhoneType.equals("linkPhone")) {
            sendPhoneNumber(phoneNumber, activateFlagValue());
        } else {
            checkActivationUser();
        }
    }

    /**
     * Builds a new CustomDialog for each known id; an unknown id shows nothing. Only four dialogs
     * attach a listener: VERIFICATION to SetupConnectListener, IS_IT_RIGHT_NUMBER to
     * SetupSkipListener, NET_ERROR2 to SetupNextListener and CONFIRM_COUNTRYCODE to
     * SetupCountryCodeListener.
     */
    public final void showSetupDialog(int id) {
        switch (id) {
            case DIALOG_ENTER_PHONE: {
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.info);
                dialog.showMessageResource(R.string.setup_enter_phone);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            }
            case DIALOG_PHONE_INVALID: {
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.setup_invalid_phone_tip);
                dialog.showMessageResource(R.string.setup_valid_number);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            }
            case DIALOG_PHONE_STARTS_WITH_ZERO: {
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.setup_invalid_phone_tip);
                dialog.showMessageResource(R.string.setup_cant_start_zero);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            }
            case DIALOG_VERIFICATION: {
                // Shows the number as the user typed it, for example "  +44 " followed by
                // formattedNumber.
                String content = getString(R.string.setup_verification_content, "  +" + country.phoneCode + " "
                        + formattedNumber);
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.setup_verification_tip);
                dialog.showMessage(content);
                dialog.setNegativeButton(R.string.setup_wrong_number, null);
                dialog.setPositiveButton(R.string.ok, new SetupConnectListener(this));
                dialog.show();
                break;
            }
            case DIALOG_IS_IT_RIGHT_NUMBER: {
                String content = getString(R.string.setup_not_right_number, "+" + country.phoneCode + " "
                        + formattedNumber);
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.warning);
                dialog.showMessage(content);
                dialog.setNegativeButton(R.string.setup_wrong_number, null);
                dialog.setPositiveButton(R.string.setup_continue, new SetupSkipListener(this));
                dialog.show();
                break;
            }
            case DIALOG_NET_ERROR: {
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.net_error_title);
                dialog.showMessageResource(R.string.net_error);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            }
            case DIALOG_NET_ERROR2: {
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.net_error_title2);
                dialog.showMessageResource(R.string.net_error2);
                dialog.showSingleButton(R.string.ok, new SetupNextListener(this));
                dialog.show();
                break;
            }
            case DIALOG_NET_ERROR3: {
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.net_error_title2);
                dialog.showMessageResource(R.string.net_error3);
                dialog.setNegativeButton(R.string.ok, null);
                dialog.setPositiveButton(R.string.report, null);
                dialog.show();
                break;
            }
            case DIALOG_TIP_GENERAL: {
                CustomDialog dialog = new CustomDialog(this);
                String content;
                // Link-phone mode shows three tip lines with a different second tip. Normal setup
                // shows four.
                if (linkPhoneType != null && linkPhoneType.equals("linkPhone")) {

                    dialog.setTitle(R.string.setup_tip_title2);
                    content = getString(R.string.setup_tip_one) + "\n" + getString(R.string.setup_tip_two2) + "\n"
                            + getString(R.string.setup_tip_three);
                } else {
                    dialog.setTitle(R.string.setup_tip_title);
                    content = getString(R.string.setup_tip_one) + "\n" + getString(R.string.setup_tip_two) + "\n"
                            + getString(R.string.setup_tip_three) + "\n" + getString(R.string.setup_tip_four);
                }
                dialog.showMessage(content);
                dialog.showSingleButton(R.string.ok, null);
                dialog.alignMessageLeft();
                dialog.show();
                break;
            }
            case DIALOG_WARNING: {
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.warning);
                dialog.showMessageResource(R.string.setup_warn);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            }
            case DIALOG_CONFIRM_COUNTRYCODE: {
                // The format string receives the digits first and the selected country code
                // second.
                String content = String.format(getString(R.string.setup_contain_countrycode), phoneNumber,
                        country.phoneCode);
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.setup_your_phonenumber);
                dialog.showMessage(content);
                dialog.setNegativeButton(R.string.no, null);
                dialog.setPositiveButton(R.string.yes, new SetupCountryCodeListener(this));
                dialog.show();
                break;
            }
            case DIALOG_PHONE_ERROR: {
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.setup_verification_tip);
                dialog.showMessageResource(R.string.Key_6620_phone_error1);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            }
        }
    }

    public final void connectToServer() {
        // Shown before the Ping, which this method waits on before it continues.
        progressDialog.show();

        // State is 3 during the ping, 1 after a successful Connect and 0 after error -1 or -2. Any
        // other error code leaves it at 3 with no dialog.
        AppState.getInstance().state = 3;
        // The timeout argument is 10000 here and 12000 in connectWithTimeout.
        PingRespond pRes = clientInstance.Ping(10000);
        if (pRes.errorCode == 0) {
            clientInstance.Connect(pRes.bestServerPing, pRes.nPort);
            AppState.getInstance().state = 1;
        } else if (pRes.errorCode == -1 || pRes.errorCode == -2) {
            AppState.getInstance().state = 0;
            handleConnectFailure();
        }
    }

    /**
     * The first two failures show NET_ERROR2, whose OK button runs SetupNextListener. The
     * third and every later failure show NET_ERROR3 and set state 4. In this class pingFailCount
     * is only ever increased.
     */
    public final void handleConnectFailure() {
        // Closes the progress dialog opened by connectToServer before an error dialog is shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        pingFailCount++;
        if (pingFailCount > 2) {
            showSetupDialog(DIALOG_NET_ERROR3);
            AppState.getInstance().state = 4;
        } else {
            showSetupDialog(DIALOG_NET_ERROR2);
        }
    }

    public final void startActivateActivity() {
        // Passes the country, the digits, the displayed text and the number's slot index. NumIndex
        // is -2 when the number was never recorded.
        Intent intent = new Intent(this, ActivateActivity.class);
        intent.putExtra("country", country);
        intent.putExtra("phoneNum", phoneNumber);
        intent.putExtra("formatNum", formattedNumber);
        intent.putExtra("NumIndex", findRegisteredIndex());
        // Only link-phone mode sends the full number built by the parser and the stored areaCode.
        if (linkPhoneType != null && linkPhoneType.equals("linkPhone")) {
            intent.putExtra("linkPhone", "linkPhone");
            intent.putExtra("wholePhoneNumber", buildWholePhoneNumber(phoneNumber, country.phoneCode));
            intent.putExtra("areaCode", areaCode);
        }
        startActivity(intent);
    }

    /**
     * Adds phoneNumber to the next free slot unless it is already there, and resets the matching
     * SettingPrefs counter to 0. For example, recording A, then B, then A again gives
     * registeredCount 2 and resets only Number1Regist and Number2Regist.
     */
    public final void recordNumberRegistration() {
        if (registeredCount != 0) {
            boolean found = false;
            for (int i = 0; i < registeredCount; i++) {
                if (registeredNumbers[i].equals(phoneNumber)) {
                    found = true;
                }
            }

            if (!found) {
                registeredNumbers[registeredCount] = phoneNumber;
                registeredCount++;
                // After the increment, a count of 2 means slot 1 was just filled. Any other value
                // here can only be 3, meaning slot 2, because onClick blocks new numbers once
                // three are stored.
                if (registeredCount == 2) {
                    SettingPrefs.putInt2("Number2Regist", 0, this);
                } else {
                    SettingPrefs.putInt2("Number3Regist", 0, this);
                }
            }
        } else {
            registeredNumbers[0] = phoneNumber;
            registeredCount++;
            SettingPrefs.putInt2("Number1Regist", 0, this);
        }
    }

    /**
     * Returns the slot of phoneNumber in registeredNumbers, or -2 if it is not there. Callers test
     * for a negative value, and getRegistrationCount returns 0 for -2.
     */
    public final int findRegisteredIndex() {
        for (int i = 0; i < registeredCount; i++) {
            if (registeredNumbers[i].equals(phoneNumber)) {
                return i;
            }
        }
        return -2;
    }

    public TextWatcher phoneTextWatcher = new PhoneNumberTextWatcher(this);

    /**
     * Receives server replies through the callback that onResume registers.
     */
    public Handler callbackHandler = new SetupHandler(this);

    /**
     * Together with gridLongClickListener, this is handed to DialPadAdapter in initData.
     */
    public OnClickListener gridClickListener = new SetupKeypadClickListener(this);

    public OnLongClickListener gridLongClickListener = new SetupKeypadLongClickListener(this);

    public final void normalizePhoneNumber() {
        // Keeps only the digits: "12 34-56" leaves formattedNumber as "12 34-56" and phoneNumber
        // as "123456".
        formattedNumber = phoneNumberEdit.getText().toString().trim();
        StringBuffer sb = new StringBuffer();
        char theChar;
        for (int i = 0; i < formattedNumber.length(); i++) {
            theChar = formattedNumber.charAt(i);
            if (Character.isDigit(theChar)) {
                sb.append(theChar);
            }
        }
        phoneNumber = sb.toString();
    }

    public final int activateFlagValue() {
        // Sent as reaskActiveCode: 1 when the "activate" extra was true, otherwise 0.
        return activateMode ? 1 : 0;
    }

    /**
     * True only when a ping has ended with error -1 or -2, or before any ping has set another
     * state.
     */
    public final boolean isConnectionIdle() {
        return appState.state == 0;
    }

    public final void checkActivationUser() {

        // Reads the device id through the singleton client instance, not the clientInstance field.
        String deviceID = Jucore.getInstance().getClientInstance().GetDeviceID("", 0);
        String wholePhoneNumber;
        // Sends an empty number when the country or the digits are missing. The full number here
        // is simple concatenation, not the parser result.
        if (country == null || DateTextUtil.isEmpty(phoneNumber)) {
            wholePhoneNumber = "";
        } else {
            wholePhoneNumber = country.phoneCode + phoneNumber;
        }
        int activeMethod = 2;
        String appId = "com.example.im";

        // A new command cookie and tag are taken for each request.
        clientInstance.CheckActivaterUser(
                CmdCookieAndTag.getIncCmdCookie(),
                CmdCookieAndTag.getIncCmdTag(),
                activeMethod, Integer.parseInt(country.phoneCode), deviceID, appId,
                wholePhoneNumber);
    }


    /**
     * The same Ping-then-Connect sequence as connectToServer, except that it shows no progress
     * dialog, uses a 12000 timeout and sets state 1 before Connect rather than after.
     */
    public final void connectWithTimeout() {
        AppState.getInstance().state = 3;
        PingRespond pRes = clientInstance.Ping(12000);
        if (pRes.errorCode == 0) {
            AppState.getInstance().state = 1;
            clientInstance.Connect(pRes.bestServerPing, pRes.nPort);
        } else if (pRes.errorCode == -1 || pRes.errorCode == -2) {
            AppState.getInstance().state = 0;
            handleConnectFailure();
        }
    }

    /**
     * Maps slot 0, 1 or 2 to its own SettingPrefs key. Any other index, such as -2, returns 0.
     */
    public final int getRegistrationCount(int index) {
        if (0 == index) {
            return SettingPrefs.getInt2("Number1Regist", this);
        } else if (1 == index) {
            return SettingPrefs.getInt2("Number2Regist", this);
        } else if (2 == index) {
            return SettingPrefs.getInt2("Number3Regist", this);
        }
        return 0;
    }

    /**
     * A read-modify-write of the counter for one slot. An out-of-range index changes nothing.
     */
    public final void incrementRegistrationCount(int index) {
        if (0 == index) {
            int value = SettingPrefs.getInt2("Number1Regist", this);
            SettingPrefs.putInt2("Number1Regist", ++value, this);
        } else if (1 == index) {
            int value = SettingPrefs.getInt2("Number2Regist", this);
            SettingPrefs.putInt2("Number2Regist", ++value, this);
        } else if (2 == index) {
            int value = SettingPrefs.getInt2("Number3Regist", this);
            SettingPrefs.putInt2("Number3Regist", ++value, this);
        }
    }

    /**
     * Fills a RegisterCmd and sends it one of two ways, depending on link-phone mode. The full
     * number comes from buildWholePhoneNumber, so it falls back to concatenation if the parser
     * returns nothing.
     */
    public final void sendPhoneNumber(String phoneNum, int reaskActiveCode) {

        AesRsaCrypto aesAlgo = new AesRsaCrypto();
        Logger.debug(TAG, "sendPhoneNum");
        GaReporter.logInstallOnce(this, "code1_ga", "Activation", "first_time_to_get_activate_code", null);
        RegisterCmd registerCmd = new RegisterCmd();

        registerCmd.countryCode = Integer.parseInt(country.phoneCode);
        // A negative areaCode is sent as 0.
        registerCmd.areaCode = areaCode < 0 ? 0 : areaCode;
        registerCmd.deviceOSVer = Build.VERSION.SDK;
        registerCmd.deviceName = Build.DISPLAY;
        // The model name is prefixed "Pad_" or "Phone_", depending on FileUtils.isPad.
        if (FileUtils.isPad(this)) {
            registerCmd.deviceModel = "Pad_" + Build.MODEL;
        } else {
            registerCmd.deviceModel = "Phone_" + Build.MODEL;
        }
        String holderValue = ValueHolder.value;
        registerCmd.osType = 2;
        registerCmd.wholephoneNum = buildWholePhoneNumber(phoneNum, country.phoneCode);

        registerCmd.reaskActiveCode = reaskActiveCode;
        registerCmd.enum_activecode_through = 1;
        registerCmd.enum_activecode_language = 0;
        // Link-phone mode sends only the number, its codes and reaskActiveCode, with no key or
        // device details.
        if (linkPhoneType != null && linkPhoneType.equals("linkPhone")) {
            clientInstance.RegisterPrimaryPhoneNumberWithDevice(
                    CmdCookieAndTag.getIncCmdCookie(),
                    CmdCookieAndTag.getIncCmdTag(),
                    registerCmd.wholephoneNum,
                    registerCmd.countryCode,
                    registerCmd.areaCode,
                    registerCmd.reaskActiveCode);
        } else {

            // Normal registration deletes the key stored at index 1024, then reads the public-key
            // string that goes into the command.
            aesAlgo.deleteKeyByIndex(1024, this);
            registerCmd.publicKey = aesAlgo.getMyPublicKeyString();

            clientInstance.Register(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(), registerCmd);
        }
    }
}
