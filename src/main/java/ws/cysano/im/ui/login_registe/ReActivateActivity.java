/*
 * Unlocks the stored account on this device. The password is typed on an on-screen number pad and
 * must resolve to the current user's profile record. On a match a loading dialog is shown, and the
 * device either pings and connects to a server, when AppState.state is 0, or sends a registration
 * at once. Server replies go to ReActivateHandler through the client callback registered in
 * onResume. Wrong passwords are counted, and from the fourth on a wait of growing length is shown.
 * initData must run after bindViews.
 */
package ws.cysano.im.ui.login_registe;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.analytics.GaReporter;
import app.telvivex.db.CircleMemberDao;
import app.telvivex.db.FriendControlDao;
import app.telvivex.db.FriendDbHelper;
import app.telvivex.db.FriendStore;
import app.telvivex.db.GroupManager;
import app.telvivex.db.HistoryDao;
import app.telvivex.db.MatchedFriendDao;
import app.telvivex.db.TelviVexTableOperation;
import app.core.ActivityStack;
import app.core.AppState;
import app.core.callback.AccountLookup;
import app.countrycode.Country;
import app.crypto.AesRsaCrypto;
import app.profile.ProfileRecord;
import app.profile.UserProfile;
import k.a.a.h.push.PushProviderManager;
import app.ui.adapters.DialPadAdapter;
import app.ui.dialog2.CustomDialog;
import app.login.listeners.ReActivateHandler;
import app.login.listeners.ReActivateKeypadClickListener;
import app.login.listeners.ReActivateKeypadLongClickListener;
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
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ActivationCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.LoginCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.JucoreAdp.Types.DataStructs.RegisterCmd;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.NumberGridView;
import ws.cysano.sentry.R;


public class ReActivateActivity extends BaseActivity implements View.OnClickListener {
    public AppState appSettings;
    public UserProfile userData;
    public RelativeLayout topLayout;
    public Button reactivateButton;
    public Button backButton;
    public EditText passwordEdit;
    public NumberGridView numberGrid;
    public Context context;
    /**
     * Trimmed text of the password field from the last accepted press of the reactivate button.
     */
    public String password;

    /**
     * Wrong passwords entered in this activity instance; the first three get a retry dialog, later
     * ones the wait countdown.
     */
    public int failCount = 0;

    public DialPadAdapter numberAdapter;
    public InputMethodManager inputMethodManager;

    public Jucore jucore;
    public IClientInstance clientInstance;

    /**
     * Set true once the password matches and back to false after a wrong one.
     */
    public boolean reactivating;
    /**
     * Result of the last startWaitCountdown, never above 600; read by other classes through
     * getWaitTime.
     */
    public long waitTime;

    public Handler handler = new ReActivateHandler(this);
    /**
     * Both keypad listeners are passed to DialPadAdapter in initData and receive this activity.
     */
    public View.OnClickListener clickListener = new ReActivateKeypadClickListener(this);
    public View.OnLongClickListener longClickListener = new ReActivateKeypadLongClickListener(this);

    /**
     * Taken from the "myUserId" extra; stays 0 when there are no extras or the key is absent.
     */
    public long myUserId = 0;
    /**
     * Taken from the "activate" extra, false when it is missing.
     */
    public boolean activateMode = false;
    public LoadingDialog progressDialog;

    // Accessors used by the handler and listener classes.
    public static void activateDeviceFor(ReActivateActivity activity, int confirmCode) {
        activity.activateDevice(confirmCode);
    }

    public static EditText getPasswordEdit(ReActivateActivity activity) {
        return activity.passwordEdit;
    }

    public static Context getActivityContext(ReActivateActivity activity) {
        return activity.context;
    }

    public static AppState getAppSettings(ReActivateActivity activity) {
        return activity.appSettings;
    }

    public static IClientInstance getClientInstance(ReActivateActivity activity) {
        return activity.clientInstance;
    }

    public static LoadingDialog getProgressDialog(ReActivateActivity activity) {
        return activity.progressDialog;
    }

    public static void startNextActivityFor(ReActivateActivity activity) {
        activity.startNextActivity();
    }

    public static void registerDeviceFor(ReActivateActivity activity) {
        activity.registerDevice();
    }

    public static long getWaitTime(ReActivateActivity activity) {
        return activity.waitTime;
    }

    public static UserProfile getUserData(ReActivateActivity activity) {
        return activity.userData;
    }

    public static void clearAllDataFor(ReActivateActivity activity, Context context) {
        activity.clearAllData(context);
    }

    public final void registerDevice() {
        String pubKey = new AesRsaCrypto().getMyPublicKeyString();
        Country country = PhoneCallUtil.detectDefaultCountry(this);
        IClientInstanceBase clientInstBase = jucore.getClientInstance();
        RegisterCmd registerCmd = new RegisterCmd();
        // country.phoneCode must be plain decimal digits, or Integer.parseInt throws
        // NumberFormatException before any command is sent.
        registerCmd.countryCode = Integer.parseInt(country.phoneCode);
        registerCmd.areaCode = 0;
        registerCmd.deviceOSVer = Build.VERSION.SDK;
        registerCmd.deviceName = Build.DISPLAY;
        // The model string tells pads from phones, for example "Phone_" followed by Build.MODEL.
        if (FileUtils.isPadDevice(this)) {
            registerCmd.deviceModel = "Pad_" + Build.MODEL;
        } else {
            registerCmd.deviceModel = "Phone_" + Build.MODEL;
        }
        String value = ValueHolder.value;
        // Only the country code, device details and public key carry data; the OS type is 2, the
        // whole phone number is null and area code and the remaining code fields are 0.
        registerCmd.osType = 2;
        registerCmd.wholephoneNum = null;
        registerCmd.reaskActiveCode = 0;
        registerCmd.enum_activecode_through = 0;
        registerCmd.enum_activecode_language = 0;
        registerCmd.publicKey = pubKey;
        // Every command takes new values from CmdCookieAndTag.getIncCmdCookie and getIncCmdTag.
        clientInstBase.RegisterDevice(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(), registerCmd);
    }

    public final void startNextActivity() {
        // All activities on ActivityStack are finished first, then the login is sent and
        // MainActivity is started.
        ActivityStack.getInstance().finishAll();
        Intent intent = new Intent();
        LoginCmd loginCmd = new LoginCmd();
        loginCmd.enum_PRESENCE = 2;
        loginCmd.presenceMessage = "";
        // Login goes out with cookie 0, tag 0, presence value 2 and an empty presence message.
        clientInstance.Login(0L, 0, loginCmd);
        intent.setClass(this, MainActivity.class);
        GaReporter.logEventIfNotNull(this, "Login", "Login", null, 0L);
        Logger.debug("ReactiveActivity", "startNextActivity()");
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reactivate_back_btn:
                finish();
                break;
            case R.id.reactive_btn:
                // While ClickGuard.isRecentClick(3000L) returns true the press is ignored
                // completely, including the empty-password check.
                if (!ClickGuard.isRecentClick(3000L)) {
                    Logger.debug("ReactiveActivity", "reactive_btn pressed");
                    password = passwordEdit.getText().toString().trim();
                    // An empty password just returns and does not count as a failure.
                    if (DateTextUtil.isEmpty(password)) {
                        return;
                    }
                    boolean success = matchesCurrentUser(password);
                    if (success) {
                        reactivating = true;
                        progressDialog.show();
                        // With AppState.state at 0 the device first has to connect; in any other
                        // state the registration is sent straight away. The error paths in the
                        // connect methods dismiss the loading dialog shown above.
                        if (isStateIdle()) {
                            connectToServer();
                        } else {
                            registerDevice();
                        }
                    } else {
                        showWrongPasswordWarning();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since window features cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reactivate);
        bindViews();
        // initData uses passwordEdit and numberGrid, so calling it before bindViews would throw
        // NullPointerException.
        initData();
    }

    @Override
    public void onDestroy() {
        // Undoes the isSyncDone = true set in initData.
        appSettings.isSyncDone = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new callback bound to this activity's handler is registered on every resume; the vault
        // variant is chosen when AppInstalledUtil.isPremiumDisabled is true.
        if (AppInstalledUtil.isPremiumDisabled(this)) {
            MyVaultClientInstCallback cb = new MyVaultClientInstCallback(this);
            cb.registHandler(handler);
            jucore.registInstCallback(cb);
        } else {
            MyClientInstCallback cb = new MyClientInstCallback(this);
            cb.registHandler(handler);
            jucore.registInstCallback(cb);
        }

    }

    public final boolean isStateIdle() {
        return appSettings.state == 0;
    }

    public final void connectToServer() {
        int timeoutMS = 12000;
        // State 3 is set before the 12000 ms ping. Error code 0 sets state 1 and connects to the
        // best server and port. -1 sets state 0, shows net error dialog 2 and dismisses the
        // loading dialog. -2 retries once through connectWithRetry when FileUtils.hasNetwork is
        // true, otherwise it sets state 0 and shows dialog 0. Any other code leaves the state at
        // 3.
        AppState.getInstance().state = 3;
        PingRespond pingRespond = clientInstance.Ping(timeoutMS);
        int errorCode = pingRespond.errorCode;
        if (errorCode == 0) {
            appSettings.state = 1;
            clientInstance.Connect(pingRespond.bestServerPing, pingRespond.nPort);
        }
        else if (errorCode == -1) {
            AppState.getInstance().state = 0;
            showNetErrorDialog(2);
            progressDialog.dismiss();
        } else if (errorCode == -2) {
            if (FileUtils.hasNetwork(this)) {
                connectWithRetry();
            } else {
                AppState.getInstance().state = 0;
                showNetErrorDialog(0);
                progressDialog.dismiss();
            }
        }

    }

    public final void startWaitCountdown() {
        // The wait doubles with each failure from 6 at the fourth: failCount 4 gives 6*2^0=6, 5
        // gives 12, 10 gives 384, and 11 gives 768, which the check below caps to 600.
        waitTime = (long) (6 * Math.pow(2, failCount - 4));
        if (600L <= waitTime) {
            waitTime = 600L;
        }
        Bundle args = new Bundle();
        args.putLong("waitTime", waitTime);

        // Empty message 3 goes to ReActivateHandler before the wait dialog opens with the computed
        // value.
        handler.sendEmptyMessage(3);
        this.showWaitDialog(0, args);
    }

    public final void clearLocalData() {
        // In this file it is reached only through clearAllData, after the friend and group stores
        // are cleared.
        HistoryDao.clearAll();
        TelviVexTableOperation.deleteAllPhoneNumbers();
        TelviVexTableOperation.deleteAllTrialCalls();
        TelviVexTableOperation.deleteAllTradeNo();
    }

    public final void showWrongPasswordWarning() {
        reactivating = false;
        // The field is emptied and failCount raised before the branch, so the first wrong password
        // shows the retry dialog with failCount 1 and the fourth starts the countdown.
        passwordEdit.setText("");

        failCount++;

        if (failCount <= 3) {
            CustomDialog dlg = new CustomDialog(this);
            dlg.setTitle(R.string.signin_activity_warning);
            dlg.showMessageResource(R.string.signin_activity_warning_text);
            dlg.showSingleButton(R.string.signin_activity_warning_retry, null);
            dlg.show();
        } else {
            this.startWaitCountdown();
        }
    }

    public final void initData() {
        appSettings = AppState.getInstance(this);
        appSettings.isSyncDone = true;
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();

        userData = appSettings.getAccount();
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden at start because input comes from the number grid.
        inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        progressDialog = new LoadingDialog(this);
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                activateMode = bundle.getBoolean("activate", false);
                bundle.getLong("beDeactivateUserId");
                myUserId = bundle.getLong("myUserId");
            }
        }
        // Stored for getActivityContext, which exposes this activity to the handler and listener
        // classes.
        this.context = this;
        numberAdapter = new DialPadAdapter(this, clickListener, longClickListener);
        numberGrid.setAdapter(numberAdapter);
    }

    public final void bindViews() {
        topLayout = (RelativeLayout) findViewById(R.id.reactivate_top_relativelayout);
        reactivateButton = (Button) findViewById(R.id.reactive_btn);
        reactivateButton.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.reactivate_back_btn);
        backButton.setOnClickListener(this);
        passwordEdit = (EditText) findViewById(R.id.reactive_password_editview);
        // Long-press is disabled and the soft keyboard suppressed, so entry goes through the
        // number pad.
        passwordEdit.setLongClickable(false);
        SoftKeyboardUtil.disableSoftKeyboard(this, passwordEdit);
        numberGrid = (NumberGridView) findViewById(R.id.reactive_number_gridview);
    }

    public final void connectWithRetry() {
        // The second attempt uses a 10000 ms timeout and, on -2, shows dialog 1 instead of
        // retrying again, so each press gets at most one retry. Here state 1 is set after Connect
        // is called. Other error codes leave state at 3.
        AppState.getInstance().state = 3;
        int timeoutMS = 10000;
        PingRespond pingRespond = clientInstance.Ping(timeoutMS);
        int errorCode = pingRespond.errorCode;
        if (errorCode == 0) {
            clientInstance.Connect(pingRespond.bestServerPing, pingRespond.nPort);
            AppState.getInstance().state = 1;
        } else if (errorCode == -1) {
            AppState.getInstance().state = 0;
            progressDialog.dismiss();
            showNetErrorDialog(2);
        } else if (errorCode == -2) {
            AppState.getInstance().state = 0;
            progressDialog.dismiss();
            showNetErrorDialog(1);
        }

    }

    public final void activateDevice(int confirmCode) {
        ActivationCmd activationCmd = new ActivationCmd();
        activationCmd.confirmCode = confirmCode;
        activationCmd.enum_pushProvider = PushProviderManager.pushProvider;
        String token = PushProviderManager.getPushToken();
        activationCmd.pushMsgToken = token;
        // AppState.isLoaded is set true only for a non-empty push token; an empty token leaves the
        // flag as it was, though the command is still sent.
        if (!DateTextUtil.isEmpty(token)) {
            AppState.isLoaded = true;
        }
        IClientInstanceBase clientInstBase = jucore.getClientInstance();
        clientInstBase.ActivationDevice(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(), activationCmd);
    }

    public void showNetErrorDialog(int errorNum) {
        // Code 0 uses the first title and message. Codes 1 and 2 share the second title with
        // different messages, and code 2 adds a report button. No button here has a listener, and
        // any other code shows nothing.
        switch (errorNum) {
            case 0:
                CustomDialog dlg = new CustomDialog(this);
                dlg.setTitle(R.string.net_error_title);
                dlg.showMessageResource(R.string.net_error);
                dlg.showSingleButton(R.string.ok, null);
                dlg.show();
                break;
            case 1:
                CustomDialog dlg2 = new CustomDialog(this);
                dlg2.setTitle(R.string.net_error_title2);
                dlg2.showMessageResource(R.string.net_error2);
                dlg2.showSingleButton(R.string.ok, null);
                dlg2.show();
                break;
            case 2:
                CustomDialog dlg3 = new CustomDialog(this);
                dlg3.setTitle(R.string.net_error_title2);
                dlg3.showMessageResource(R.string.net_error3);
                dlg3.setNegativeButton(R.string.ok, null);
                dlg3.setPositiveButton(R.string.report, null);
                dlg3.show();
                break;
            default:
                break;
        }
    }

    public final void clearAllData(Context context) {
        // Group, circle member, friend, friend control and matched-friend stores are cleared for
        // the given context, then the local tables. cleanAllData(false) is followed by
        // initializeAll, so the settings are rebuilt after being wiped.
        GroupManager.clearGroups(context);
        CircleMemberDao.deleteAllMembers(context);
        FriendDbHelper.clearAll(context);
        FriendStore.clearAll(context);
        FriendControlDao.deleteAll(context);
        MatchedFriendDao.deleteAll(context);
        clearLocalData();
        appSettings.cleanAllData(false);
        appSettings.initializeAll();

    }

    public final boolean matchesCurrentUser(String password) {

        boolean success = false;
        AccountLookup lookup = new AccountLookup();
        // The account is looked up by the password itself. A null result, or a record whose
        // recordId differs from the current user's, yields false.
        ProfileRecord user = lookup.findAccount(password);
        if (user != null) {
            Logger.info("ReactiveActivity", "------reactive---------find user from db---------------");
            if (this.appSettings.getCurrentUser().recordId == user.recordId) {
                success = true;
            }
        }
        return success;
    }

    public void showWaitDialog(int id, Bundle args) {
        // Only id 0 is handled. The wait value is formatted into the warning string, and the
        // dialog is made non-cancelable after it is shown.
        if (0 == id) {
            long mLong = args.getLong("waitTime");
            StringBuffer stringBuffer = new StringBuffer();
            String resoureString = this.getResources().getString(R.string.signin_activity_warning_text_please, mLong);
            stringBuffer.append(resoureString);
            CustomDialog dlg = new CustomDialog(this);
            dlg.setTitle(R.string.signin_activity_warning);
            dlg.showMessage(stringBuffer.toString());
            dlg.showSingleButton(R.string.more_activity_rate_ok, null);
            dlg.show();
            dlg.setCancelable(false);
        }
    }
}
