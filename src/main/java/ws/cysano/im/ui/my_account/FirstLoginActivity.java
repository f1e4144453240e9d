/*
 * Runs a screen where the user types an e-mail and a password to restore or reactivate an account,
 * with a camera preview and network steps around it. initViews binds the widgets first, then
 * initData fills their text and picks up the client instance, and onResume registers a broadcast
 * receiver and a client callback that both report into the shared handler, which onPause removes
 * again. The listener, handler and receiver classes read and change this screen's fields through
 * the static accessors, so those fields carry the flow between steps: loginMode, userBundle,
 * userId, pinVerified and failCount. Requests go out through the client instance to check the
 * user, verify the e-mail and password, set the activation password, send a mail or download a
 * backup file. When state 6 arrives, the screen saves the account, wipes local user data, logs out
 * and opens the sign-in screen.
 */
package ws.cysano.im.ui.my_account;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.regex.Pattern;

import app.analytics.GaReporter;
import app.broadcast.AccountReset;
import app.telvivex.db.CallLogDao;
import app.telvivex.db.CircleMemberDao;
import app.telvivex.db.FriendControlDao;
import app.telvivex.db.FriendDbHelper;
import app.telvivex.db.FriendStore;
import app.telvivex.db.GroupManager;
import app.telvivex.db.HistoryDao;
import app.telvivex.db.MatchedFriendDao;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.core.ActivityStack;
import app.core.AppState;
import app.model.net.ActivityContextHolder;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import app.countrycode.Country;
import app.core.countrycode.CountryCodeState;
import app.profile.UserProfile;
import k.a.a.h.push.PushProviderManager;
import app.core.session.SessionState;
import app.perm.PermissionHelper;
import app.account.listeners.FirstLoginClickListener;
import app.account.listeners.FirstLoginClickListener2;
import app.account.listeners.FirstLoginConnectListener;
import app.account.listeners.FirstLoginEmptyCallback;
import app.account.listeners.FirstLoginFinishListener;
import app.account.listeners.FirstLoginHandler;
import app.account.listeners.FirstLoginPasswordCallback;
import app.account.listeners.FirstLoginReceiver;
import app.account.listeners.FirstLoginRetryCallback;
import app.util.device.ChannelUtils;
import app.chat.emoticon.DateUtils2;
import app.chat.emoticon.LocationHelper;
import app.ui.dialog2.CustomDialog;
import app.syvevia.ui.SyveViaUtils;
import app.util.AccountInfoUtil;
import app.util.AppInstalledUtil;
import app.util.BitmapUtils;
import app.util.CameraCallbacks;
import app.util.ClickGuard;
import app.util.DateFormats;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;
import app.util.SoftKeyboardUtil;
import app.util.StringUtil;
import app.util.ToastUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ActivatePaswordCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.LoginCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.service.GenericService;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.login_registe.SignInActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Holds all step state in public fields so that the separate listener, receiver and handler
 * classes can drive the flow through the static accessors below.
 */
public class FirstLoginActivity extends BaseActivity implements View.OnClickListener {
    public static String TAG = "FirstLoginActivity";
    /**
     * Sent as the package argument of every CheckActivaterUser request, in both requestActivation
     * and checkActivation.
     */
    public final String packageName = "com.kexing.im";
    public int loginMode = 0;

    public EditText emailInput, pinInput;
    public TextView forgotView, noteView;
    public Button nextButton;
    public ImageView helpIcon;

    public AppState appState;
    public UserProfile accountInfo;
    public Country countryInfo;
    public LoadingDialog progressDialog;

    public String email;
    public long userId;
    /**
     * encryptPassword starts true. That makes activateAccount send a double MD5 of the PIN, and
     * when it is false onPermissionResult returns without changing rewrite mode.
     */
    public boolean encryptPassword = true, pinVerified, restoring;
    /**
     * Filled from the "ReActive" intent extra in initData, and false when the extra is absent. It
     * picks the hint and note strings, is passed on to the help screen, and decides whether
     * sendRecoveryEmail mails directly and whether bindEmail takes the local restore path.
     */
    public boolean reActivate = false;
    /**
     * Comes from setUserBundle and is read for "userID", "kexinId" and "hasRegist".
     * openSetPasswordPage checks it for null, but bindEmail and state 6 in onStateChanged read it
     * directly, so it must be set before those run.
     */
    public Bundle userBundle;
    public Bundle savedBundle;
    /**
     * Only onConnectFailed increments this, and it is never reset here. The first two connect
     * failures show the retry dialog, and the third and any later ones show the final network
     * dialog.
     */
    public int failCount = 0;

    public LocationHelper location;
    public String photoPath;
    /**
     * Set true only when external storage reports MEDIA_MOUNTED. initData fills it, and
     * hasSavedFaceData recomputes it.
     */
    public boolean sdCardMounted = false;
    public CameraCallbacks cameraConfig;
    /**
     * Reset to false whenever the preview surface is created or destroyed. Otherwise it changes
     * only through setCameraStarted.
     */
    public boolean cameraStarted = false;
    public SurfaceView cameraPreview;

    public Jucore jucore;
    public IClientInstance clientInstance;

    /**
     * Both objects are built with this screen as their target. The handler is given to the client
     * callback and the camera preview, and the receiver is registered in onResume and unregistered
     * in onPause.
     */
    public Handler handler = new FirstLoginHandler(this);
    public BroadcastReceiver receiver = new FirstLoginReceiver(this);

    // Static accessors used by the screen's listener and handler classes.
    public static AppState getAppState(FirstLoginActivity activity) {
        // All of these static helpers read a field, write a field or call a member for the helper
        // classes. None of them add any logic of their own.
        return activity.appState;
    }

    public static void dispatchState(FirstLoginActivity activity, Bundle bundle) {
        activity.onStateChanged(bundle);
    }

    public static int getLoginMode(FirstLoginActivity activity) {
        return activity.loginMode;
    }

    public static void runCheckActivation(FirstLoginActivity activity) {
        activity.checkActivation();
    }

    public static String getEmail(FirstLoginActivity activity) {
        return activity.email;
    }

    public static EditText getEmailInput(FirstLoginActivity activity) {
        return activity.emailInput;
    }

    public static void runBindEmail(FirstLoginActivity activity) {
        activity.bindEmail();
    }

    public static boolean isEncryptPassword(FirstLoginActivity activity) {
        return activity.encryptPassword;
    }

    public static boolean isPinVerified(FirstLoginActivity activity) {
        return activity.pinVerified;
    }

    public static void runRequestActivation(FirstLoginActivity activity) {
        activity.requestActivation();
    }

    public static boolean isRestoring(FirstLoginActivity activity) {
        return activity.restoring;
    }

    public static Country getCountryInfo(FirstLoginActivity activity) {
        return activity.countryInfo;
    }

    public static void runOnConnectFailed(FirstLoginActivity activity) {
        activity.onConnectFailed();
    }

    public static boolean isCameraStarted(FirstLoginActivity activity) {
        return activity.cameraStarted;
    }

    public static boolean checkSavedFaceData(FirstLoginActivity activity) {
        return activity.hasSavedFaceData();
    }

    public static String getEmailContent(FirstLoginActivity activity) {
        return activity.buildEmailContent();
    }

    public static void runShowRequestTimeoutDialog(FirstLoginActivity activity) {
        activity.showRequestTimeoutDialog();
    }

    public static void runPingServer(FirstLoginActivity activity) {
        activity.pingServer();
    }

    public static boolean checkNormalState(FirstLoginActivity activity) {
        return activity.isNormalState();
    }

    public static EditText getPinInput(FirstLoginActivity activity) {
        return activity.pinInput;
    }

    public static void runPingAndConnectLong(FirstLoginActivity activity) {
        activity.pingAndConnectLong();
    }

    public static void runOnNextClicked(FirstLoginActivity activity) {
        activity.onNextClicked();
    }

    public static boolean isSdCardMounted(FirstLoginActivity activity) {
        return activity.sdCardMounted;
    }

    public static LoadingDialog getProgressDialog(FirstLoginActivity activity) {
        return activity.progressDialog;
    }

    public static void runSendRecoveryEmail(FirstLoginActivity activity) {
        activity.sendRecoveryEmail();
    }

    public static Bundle getSavedBundle(FirstLoginActivity activity) {
        return activity.savedBundle;
    }

    public static long getUserId(FirstLoginActivity activity) {
        return activity.userId;
    }

    public static Bundle getUserBundle(FirstLoginActivity activity) {
        return activity.userBundle;
    }

    /**
     * Like the other setters here, it returns the value it stored, so a caller can use the
     * assignment as an expression.
     */
    public static Bundle setUserBundle(FirstLoginActivity activity, Bundle userBundle) {
        activity.userBundle = userBundle;
        return userBundle;
    }

    public static boolean setRestoring(FirstLoginActivity activity, boolean restoring) {
        activity.restoring = restoring;
        return restoring;
    }

    public static boolean setCameraStarted(FirstLoginActivity activity, boolean cameraStarted) {
        activity.cameraStarted = cameraStarted;
        return cameraStarted;
    }

    public static String setEmail(FirstLoginActivity activity, String email) {
        activity.email = email;
        return email;
    }

    public static boolean setPinVerified(FirstLoginActivity activity, boolean pinVerified) {
        activity.pinVerified = pinVerified;
        return pinVerified;
    }

    public static void runActivateAccount(FirstLoginActivity activity, Bundle bundle) {
        activity.activateAccount(bundle);
    }

    public static Bundle setSavedBundle(FirstLoginActivity activity, Bundle bundle) {
        activity.savedBundle = bundle;
        return bundle;
    }

    public static boolean setEncryptPassword(FirstLoginActivity activity, boolean encryptPassword) {
        activity.encryptPassword = encryptPassword;
        return encryptPassword;
    }

    /**
     * Goes to the one-argument requestPermission, which logs the allow-access click and asks for
     * the permissions again with an empty callback.
     */
    public static void applyPermissionResult(FirstLoginActivity activity, String[] permissions) {
        activity.requestPermission(permissions);
    }

    public static void runShowLoginFailDialog(FirstLoginActivity activity, int tryTimes) {
        activity.showLoginFailDialog(tryTimes);
    }

    public static String setPhotoPath(FirstLoginActivity activity, String photoPath) {
        activity.photoPath = photoPath;
        return photoPath;
    }

    public static void runOpenSetPasswordPage(FirstLoginActivity activity, String content, String emailAddr,
            String photoStr) {
        activity.openSetPasswordPage(content, emailAddr, photoStr);
    }

    /**
     * Hands the permission result array to onPermissionResult, which may switch rewrite mode on or
     * off.
     */
    public static void runOnPermissionResult(FirstLoginActivity activity, String[] permissions) {
        activity.onPermissionResult(permissions);
    }

    public static long setUserId(FirstLoginActivity activity, long userId) {
        activity.userId = userId;
        return userId;
    }

    /**
     * Must run after initViews, because it sets hint and text on pinInput, forgotView and
     * noteView, and those would still be null before that.
     */
    public final void initData() {
        appState = AppState.getInstance();

        // set disable default function
        appState.enabledDefault = false;

        reActivate = getIntent().getBooleanExtra("ReActive", false);
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        // The detected country's phoneCode is later parsed with Integer.parseInt in
        // requestActivation, checkActivation and activateAccount. A code that is not numeric would
        // throw NumberFormatException there.
        countryInfo = PhoneCallUtil.detectDefaultCountry(this);
        progressDialog = new LoadingDialog(this);

        // get sdCard
        sdCardMounted = false;
        // Read-only and unmounted states do not equal MEDIA_MOUNTED, so in those states
        // sdCardMounted stays false and the camera preview is skipped.
        String sdCardStatus = Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(sdCardStatus)) { // SD卡是否可用
            sdCardMounted = true;
        }

        cameraConfig = new CameraCallbacks();
        cameraPreview = (SurfaceView) findViewById(R.id.camera_preview);
        // The rewrite strings are shown when rewrite mode is on or when this is a first restore.
        // The standard strings appear only when reactivating outside rewrite mode. The same rule
        // picks the link and note texts below.
        if (SessionState.isRewriteMode() || !reActivate) {
            pinInput.setHint(getResources().getString(R.string.rewrite_Key_5107_master_password_login_box_title1));
        } else {
            pinInput.setHint(getResources().getString(R.string.Key_5107_master_password_login_box_title1));
        }

        if (SessionState.isRewriteMode() || !reActivate) {
            forgotView.setText(getString(R.string.rewrite_Key_5216_forget_master_password));
            noteView.setText(getString(R.string.rewrite_Key_5213_forget_login_password_note));
        } else {
            forgotView.setText(getString(R.string.Key_5216_forget_master_password));
            noteView.setText(getString(R.string.Key_5213_forget_login_password_note));
        }
    }

    /**
     * Binds the widgets and wires this screen as click listener for the help icon, the next button
     * and the forgot-password link.
     */
    public final void initViews() {
        emailInput = (EditText) findViewById(R.id.first_login_email_input);
        pinInput = (EditText) findViewById(R.id.first_login_pin_input);
        // The password transformation masks each character. Setting the typeface keeps the default
        // font on the masked field.
        pinInput.setTypeface(Typeface.DEFAULT);
        pinInput.setTransformationMethod(new PasswordTransformationMethod());

        helpIcon = (ImageView) findViewById(R.id.first_login_help_iv);
        helpIcon.setOnClickListener(this);

        nextButton = (Button) findViewById(R.id.btn_fist_login_next_step);
        nextButton.setOnClickListener(this);

        forgotView = (TextView) findViewById(R.id.forgot_super_password_textview);
        forgotView.setOnClickListener(this);
        forgotView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        noteView = (TextView) findViewById(R.id.first_login_front);
    }

    /**
     * One instance is kept for the screen's lifetime so that onResume can remove it before adding
     * it. Repeated resumes then leave a single registration on the preview holder.
     */
    private final CameraSurfaceCallback cameraSurfaceCallback = new CameraSurfaceCallback();

    /**
     * The order matters here: the layout is set, the views are bound, then initData uses those
     * views, and only then is the storage permission requested.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.first_email_login);
        initViews();
        initData();
        requestStoragePermission();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes what onResume registered, so neither broadcasts nor client callbacks reach this
        // screen while it is paused.
        unregisterReceiver(receiver);
        jucore.unRegistInstCallback();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver and callback are registered again on each resume, which pairs with the
        // unregister calls in onPause.
        registerCheckReceiver();

        appState.isRefreshing = true;

        // The vault build and the normal build use different callback classes. Both route client
        // responses into the same handler, so the rest of the flow stays the same.
        if (AppInstalledUtil.isVaultPackage(this)) {
            MyVaultClientInstCallback myVaultClientInstCallback = new MyVaultClientInstCallback(this);
            myVaultClientInstCallback.registHandler(handler);
            jucore.registInstCallback(myVaultClientInstCallback);
        } else {
            MyClientInstCallback myClientInstCallback = new MyClientInstCallback(this);
            myClientInstCallback.registHandler(handler);
            jucore.registInstCallback(myClientInstCallback);
        }

        // The preview is attached only when storage is mounted, a camera exists and the camera
        // permission has not been denied. SURFACE_TYPE_PUSH_BUFFERS is ignored on newer Android
        // versions, which set the surface type automatically.
        if (sdCardMounted && AccountInfoUtil.hasCamera() && !PermissionHelper.isPermissionDenied(this, Manifest.permission.CAMERA)) {
            SurfaceHolder cameraHolder = cameraPreview.getHolder();
            cameraHolder.removeCallback(cameraSurfaceCallback);
            cameraHolder.addCallback(cameraSurfaceCallback);
            cameraHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * ClickGuard drops taps that come too quickly after the last one, so a double tap cannot start
     * two requests or open two screens.
     */
    @Override
    public void onClick(View view) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_fist_login_next_step:
                onNextClicked();
                break;
            case R.id.first_login_back_btn:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                finish();
                break;
            case R.id.first_login_help_iv:
            // The help icon and its surrounding row open the same help screen, and the
            // reactivation flag is passed along with it.
            case R.id.first_login_help_rl:
                Intent intent = new Intent(this, FirstLoginHelpActivity.class);
                intent.putExtra("ReActive", reActivate);
                startActivity(intent);
                GaReporter.logEventIfNotNull(FirstLoginActivity.this, "bind email", "恢复账户_点击?事件", null, 0);
                break;
            case R.id.forgot_super_password_textview:
                Intent intentChangePwd = new Intent(this, ReSetSuperPasswordFirstActivity.class);
                // isCallActive is set only on a first restore. Opening the reset screen during
                // reactivation leaves it unchanged.
                if (!reActivate) {
                    AppState.getInstance().isCallActive = true;
                }
                startActivity(intentChangePwd);
                GaReporter.logEventIfNotNull(FirstLoginActivity.this, "bind email", "恢复账户_点击忘记密码事件", null, 0);
                break;

            default:
                break;
        }
    }

    /**
     * When requestPermission returns false the flow stops here, and FirstLoginFinishListener is
     * left to continue it. Valid input with ready storage shows caution dialog 4, whose OK button
     * carries the flow on. Valid input without ready storage only prepares the storage.
     */
    public final void onNextClicked() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!requestPermission("FirstLoginActivityClickNextBtn", "storage", true, permissions, new FirstLoginFinishListener(this))) {
            return;
        }

        if (validateInput()) {
            if (FileUtils.isStorageReady(this)) {
                showErrorDialog(4);
            } else {
                FileUtils.prepareStorage(this);
            }
        }
    }

    /**
     * Only state 6 is handled, and a null bundle or any other state is ignored. State 6 saves the
     * account with the screen's country and ids, closes all activities, sends the delete messages
     * for userId, logs out and opens sign-in.
     */
    public final void onStateChanged(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        int state = bundle.getInt("state");

        switch (state) {
            case 6:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                accountInfo = AppState.getInstance(this).getAccount();
                accountInfo.addressLocale = countryInfo;
                accountInfo = appState.getAccount();
                // The public id comes from userBundle's "kexinId" and the private id from the
                // userId field. insertIfNew then stores the account only if it is not stored yet.
                accountInfo.publicUserId = userBundle.getLong("kexinId");
                accountInfo.userId = FirstLoginActivity.this.userId;
                accountInfo.insertIfNew(this);

                // Every stacked activity is closed before any user data is removed.
                ActivityStack.getInstance().finishAll();

                clearUserData(FirstLoginActivity.this.userId);

                Logger.info("deactive userId:", "" + FirstLoginActivity.this.userId);
                ToastUtil.showToast(FirstLoginActivity.this, "恢复成功！");

                // logout itself calls finishAll again, so the sign-in activity is started only
                // after the stack has already been cleared.
                logout();
                Intent toLoginActivityIntent = new Intent(FirstLoginActivity.this, SignInActivity.class);
                startActivity(toLoginActivityIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Tears the session down in order. It cancels notifications and resets records, disconnects
     * the client, clears the state flags and data, and finally writes currentUserId 0 so that no
     * user is marked current.
     */
    private void logout() {
        Logger.info("appStatus", "logout");
        if (GenericService.notificationManager != null) {
            GenericService.notificationManager.cancelAll();
        }
        SyveViaUtils.resetRecords(appState.getUserId());
        new CountryCodeState().reset();

        jucore = Jucore.getInstance();
        Crashlytics.log("FirstLoginActivity Disconnect");
        // The client disconnects before the state flags are reset, so no connected state is left
        // behind once those flags say not ready.
        jucore.getClientInstance().Disconnect();

        appState.state = 0;
        appState.busy = false;
        appState.ready = false;
        appState.initialized = false;
        appState.verified = false;
        appState.enabledDefault = true;
        appState.cleanAllData(false);

        SettingPrefs.putInt("currentUserId", 0, FirstLoginActivity.this);
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Clears the activity stack, then sends a login with cookie 0, tag 0, presence 2 and an empty
     * presence message. It opens the main screen without waiting for the login reply.
     */
    public final void loginAndOpenMain() {
        ActivityStack.getInstance().finishAll();
        LoginCmd loginCmd = new LoginCmd();
        loginCmd.enum_PRESENCE = 2;
        loginCmd.presenceMessage = "";
        clientInstance.Login(0L, 0, loginCmd);
        GaReporter.logEventIfNotNull(this, "Login", "Login", null, 0);

        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Switches to mode 1 and sends the trimmed e-mail with its case kept. The cookie and tag come
     * from incrementing counters, so each request gets its own pair to match a reply against.
     */
    public final void requestActivation() {
        loginMode = 1;
        String deviceId = Jucore.getInstance().getClientInstance().GetDeviceID("", 0);
        String emailAddr = emailInput.getText().toString().trim();
        long cookie = CmdCookieAndTag.getIncCmdCookie();
        int tag = CmdCookieAndTag.getIncCmdTag();

        // countryInfo.phoneCode must be numeric, since it is parsed into the country code
        // argument.
        clientInstance.CheckActivaterUser(cookie, tag, 1, Integer.parseInt(countryInfo.phoneCode),
            deviceId, packageName, emailAddr);
        GaReporter.logEventIfNotNull(this, "bind email", "恢复账户_验证账户接口请求", null, 0);
    }

    public final void checkActivation() {
        loginMode = 2;
        String deviceId = Jucore.getInstance().getClientInstance().GetDeviceID("", 0);
        String emailAddr = emailInput.getText().toString().trim().toLowerCase();
        long cookie = CmdCookieAndTag.getIncCmdCookie();
        int tag = CmdCookieAndTag.getIncCmdTag();
        Logger.info(TAG, "check 2");
        clientInstance.CheckActivaterUser(cookie, tag, 1, Integer.parseInt(countryInfo.phoneCode), deviceId, packageName, emailAddr);
    }

    /**
     * Despite its name, macAddr holds the MD5 of the e-mail, which is lower-cased unless loginMode
     * is 1. The query is sent with cookie 0 and tag 13.
     */
    public void checkSecurePassword(long userId) {
        String macAddr;
        if (1 == loginMode) {
            macAddr = clientInstance.MD5Digest(emailInput.getText().toString().trim());
        } else {
            macAddr = clientInstance.MD5Digest(emailInput.getText().toString().trim().toLowerCase());
        }

        Logger.info("checkisSecurePasswordSetted", "emailMd5: " + macAddr + " userId:" + userId);
        clientInstance.isSecurePasswordSetted(0L, 13, macAddr, userId);
    }

    /**
     * Blocks for up to 12000 ms inside Ping, so it runs off the UI thread. Error 0 sets state 1
     * and connects to the best server. Errors -1 and -2 set state 0 and report the failure on the
     * UI thread. Any other code leaves state at 3 and does nothing more.
     */
    public final void pingAndConnectLong() {
        AppState.getInstance().state = 3;
        PingRespond ping = clientInstance.Ping(12000);
        if (0 == ping.errorCode) {
            AppState.getInstance().state = 1;
            clientInstance.Connect(ping.bestServerPing, ping.nPort);
        } else if (ping.errorCode == -1 ||
            ping.errorCode == -2) {
            AppState.getInstance().state = 0;
            // WorkerThread pings off the UI thread: the failure's dialogs are posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onConnectFailed();
                }
            });
        }
    }

    /**
     * Shows the progress dialog and calls onConnectFailed directly, so unlike pingAndConnectLong
     * it must be called on the UI thread. It uses a 10 s ping timeout, and on success it connects
     * before setting state 1.
     */
    public final void pingServer() {
        progressDialog.show();
        AppState.getInstance().state = 3;
        PingRespond ping = clientInstance.Ping(10 * 1000);
        if (0 == ping.errorCode) {
            clientInstance.Connect(ping.bestServerPing, ping.nPort);
            AppState.getInstance().state = 1;
        } else if (ping.errorCode == -1 ||
            ping.errorCode == -2) {
            AppState.getInstance().state = 0;
            onConnectFailed();
        }
    }

    /**
     * The dialog cannot be cancelled by back or by touching outside it. Retry goes to
     * FirstLoginClickListener, and cancel just closes the dialog.
     */
    public final void showRequestTimeoutDialog() {
        CustomDialog requestTimeout = new CustomDialog(this);
        requestTimeout.setTitle(R.string.net_error_title2);
        requestTimeout.showMessageResource(R.string.Key_6280_poor_network_when_backup);
        requestTimeout.setPositiveButton(R.string.retry, new FirstLoginClickListener(this));
        requestTimeout.setNegativeButton(R.string.cancel, null);
        requestTimeout.setCancelable(false);
        requestTimeout.setCanceledOnTouchOutside(false);
        requestTimeout.show();
    }

    /**
     * Worked example: failCount goes from 0 to 1 and then 1 to 2, and each time dialog 1 offers a
     * retry through FirstLoginConnectListener. On 2 to 3 the final dialog 2 is shown instead and
     * the state becomes 4.
     */
    public final void onConnectFailed() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        failCount++;
        if (failCount > 2) {
            showErrorDialog(2);
            AppState.getInstance().state = 4;
        } else {
            showErrorDialog(1);
        }
    }

    public final boolean validateInput() {
        String enteredEmail = emailInput.getText().toString().trim();
        String boundEmail = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);

        if (StringUtil.isEmpty(enteredEmail) || !isValidEmail(enteredEmail)) {
            ToastUtil.showToast(this, R.string.my_account_first_login_enter_email);
            return false;
        }

        if (!StringUtil.isEmpty(boundEmail) && !boundEmail.equals(enteredEmail)) {
            showErrorDialog(6);
            return false;
        }

        if (StringUtil.isEmpty(pinInput.getText().toString().trim())) {
            ToastUtil.showToast(this, R.string.my_account_first_login_enter_password);
            return false;
        }

        return true;
    }

    /**
     * Clears history and the other local tables through static helpers, without needing a context.
     */
    public final void cleanDatabase() {
        HistoryDao.deleteAllHistory();
        TelviVexTableOperation.deleteAllCountryCurrency();
        TelviVexTableOperation.deleteAllPhoneNumbers();
        TelviVexTableOperation.deleteAllTradeNos();
    }

    /**
     * Passes the id to AccountReset, which sends the delete messages for that user.
     */
    public final void clearUserData(long userId) {
        AccountReset.sendDeleteMessages(userId, this);
    }

    /**
     * Wipes groups, circle members, friends, call logs and matched friends. After the local tables
     * and app data are cleared, initializeAll rebuilds the app state on the empty stores.
     */
    public final void initModules(Context context) {
        GroupManager.deleteAllGroups(context);
        CircleMemberDao.deleteAllMembers(context);
        FriendDbHelper.clearDatabase(context);
        CallLogDao.deleteAllCalls(context);
        FriendStore.deleteAll(context);
        FriendControlDao.deleteAll(context);
        MatchedFriendDao.deleteAll(context);
        cleanDatabase();
        appState.cleanAllData(false);
        appState.initializeAll();
    }

    /**
     * Needs a bundle holding "displayName" and "userID". The device model gets a prefix, for
     * example "Phone_" followed by Build.MODEL, or "Pad_" on a tablet. The OS version is the SDK
     * number as text, such as "33". A fresh cookie and tag are drawn for the request.
     */
    public final void activateAccount(Bundle bundle) {
        ActivatePaswordCmd activateCmd = new ActivatePaswordCmd();
        activateCmd.countryCode = Integer.parseInt(countryInfo.phoneCode);
        activateCmd.deviceName = bundle.getString("displayName");
        if (FileUtils.isTablet(this)) {
            activateCmd.deviceModel = "Pad_" +
                Build.MODEL;
        } else {
            activateCmd.deviceModel = "Phone_" +
                Build.MODEL;
        }
        activateCmd.deviceOSVer = Build.VERSION.SDK_INT + "";
        activateCmd.userId = bundle.getLong("userID");
        activateCmd.osType = 2;
        // With encryption on, the screen records that a super password exists, sends MD5(MD5(pin))
        // and keeps that digest as appState.signature. With encryption off, the trimmed PIN is
        // sent as typed.
        if (encryptPassword) {
            SettingDatabase.saveSetting(SettingPrefs.hasSuperPasswordKey, true, this);
            activateCmd.password = this.clientInstance.MD5Digest(this.clientInstance.MD5Digest(pinInput.getText().toString().trim()));

            appState.signature = activateCmd.password;
        } else {
            activateCmd.password = pinInput.getText().toString().trim();
        }

        activateCmd.devicePushMsgToken = PushProviderManager.getPushToken();
        activateCmd.enum_android_push_provider = PushProviderManager.pushProvider;

        GaReporter.logEventIfNotNull(this, "bind email", "register_email_login_set_password", null, 0);
        this.clientInstance.ActivationPassword(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(), activateCmd);
    }

    /**
     * True only in state 0. The ping methods set that state after a failed ping, and logout resets
     * the state to it.
     */
    public final boolean isNormalState() {
        return AppState.getInstance().state == 0;
    }

    /**
     * Converts the photo at photoPath to Base64 for sending. When reactivating, it mails the
     * content with no attachments, saves the photo string and the content in settings, and logs
     * in. On a first restore the content, the lower-cased e-mail and the photo go on to the
     * set-password page instead.
     */
    public final void sendRecoveryEmail() {
        String content = buildEmailContent();
        String emailAddr = emailInput.getText().toString().trim().toLowerCase();
        String photoStr = BitmapUtils.bitmapFileToBase64(this, photoPath);

        if (reActivate) {
            // save photoStr and email content
            long cookie = CmdCookieAndTag.getIncCmdCookie();
            int tag = CmdCookieAndTag.getIncCmdTag();
            Logger.info(TAG, "save send email content");
            clientInstance.SendEmail(cookie, tag, emailAddr, getString(R.string.my_account_pin_email_title), content, null, null, null);

            SettingDatabase.saveSetting(SettingPrefs.photoStrKey, photoStr, this);
            SettingDatabase.saveSetting(SettingPrefs.emailContentKey, content, this);
            loginAndOpenMain();
        } else {
            openSetPasswordPage(content, emailAddr, photoStr);
        }
    }

    public final boolean isValidEmail(String email) {
        String regEx = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern pattern = Pattern.compile(regEx);
        return pattern.matcher(email).matches();
    }

    /**
     * The "isFirstLogin" flag defaults to true and is cleared before the first request, so the
     * direct system request happens only once per install. After that, checkPermissions is used
     * with a retry callback.
     */
    public final void requestStoragePermission() {

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (SettingPrefs.getBooleanDefaultTrue("isFirstLogin", this)) {
            SettingPrefs.putBoolean2("isFirstLogin", false, this);

            // The analytics event is logged only when requestPermission returns false.
            if (!requestPermission("FirstLoginActivity", "loading", true, permissions, new FirstLoginPasswordCallback(this, permissions))) {
                GaReporter.logEventIfNotNull(this, "permission", "permission_show_sys_first_permission_in_firstloginview", null, 0);
            }
        } else {
            checkPermissions(permissions, new FirstLoginRetryCallback(this, permissions));
        }
    }

    /**
     * Logs the guide's allow-access click, then asks for the same permissions again with an empty
     * callback.
     */
    public final void requestPermission(String[] permissions) {
        GaReporter.logEventIfNotNull(this, "permission", "permission_click_allow_access_in_guide_permission_firstloginview", null, 0);
        requestPermission("FirstLoginActivity", "loading", true, permissions, new FirstLoginEmptyCallback(this));
    }

    /**
     * Does nothing when the array is null or encryption is off. Otherwise the entry at
     * ActivityContextHolder.resultIndex must exist: "100" turns rewrite mode on, and any other
     * value, empty included, turns it off.
     */
    public final void onPermissionResult(String[] permissions) {
        if (permissions == null || !encryptPassword) {
            return;
        }

        String i = permissions[ActivityContextHolder.resultIndex];
        if (!StringUtil.isEmpty(i) && i.equals("100")) {
            SessionState.setRewriteMode(true);
        } else {
            SessionState.setRewriteMode(false);
        }
    }

    /**
     * Returns without showing anything once the activity is finishing, since a dialog on a
     * finishing window can fail to attach. Codes 0 to 7 each build their own dialog, and any other
     * code is ignored.
     */
    public void showErrorDialog(int error) {
        if (this.isFinishing()) {
            return;
        }
        switch (error) {
            case 0:
                CustomDialog networkDialog = new CustomDialog(this);
                networkDialog.setTitle(R.string.net_error_title);
                networkDialog.showMessageResource(R.string.net_error);
                networkDialog.showSingleButton(R.string.ok, null);
                networkDialog.show();
                break;
            case 1:
                CustomDialog longDialog = new CustomDialog(this);
                longDialog.setTitle(R.string.net_error_title2);
                longDialog.showMessageResource(R.string.net_error2);
                // The OK button of this dialog goes to FirstLoginConnectListener, which is the
                // retry path after the first and second connect failures.
                longDialog.showSingleButton(R.string.ok, new FirstLoginConnectListener(this));
                longDialog.show();
                break;
            case 2:
                CustomDialog timeOutDialog = new CustomDialog(this);
                timeOutDialog.setTitle(R.string.net_error_title2);
                timeOutDialog.showMessageResource(R.string.net_error3);
                timeOutDialog.setNegativeButton(R.string.ok, null);
                timeOutDialog.setPositiveButton(R.string.report, null);
                timeOutDialog.show();
                break;
            case 3:
                CustomDialog loginFailDialog = new CustomDialog(this);
                loginFailDialog.setTitle(R.string.my_account_first_login_fail);
                // The failure message follows rewrite mode, in the same way as the strings chosen
                // in initData.
                if (SessionState.isRewriteMode()) {
                    loginFailDialog.showMessageResource(R.string.rewrite_Key_5234_restore_account_warning_2);
                } else {
                    loginFailDialog.showMessageResource(R.string.Key_5234_restore_account_warning_2);
                }
                loginFailDialog.showSingleButton(R.string.ok, null);
                loginFailDialog.show();
                break;
            case 4:
                CustomDialog storageDialog = new CustomDialog(this);
                storageDialog.setTitle(R.string.my_account_first_login_caution);
                storageDialog.showMessageResource(R.string.my_account_first_login_caution_tip);
                // The labels are crossed over: the positive slot shows Cancel and only closes the
                // dialog, while the negative slot shows OK and continues through
                // FirstLoginClickListener2.
                storageDialog.setPositiveButton(R.string.cancel, null);
                storageDialog.setNegativeButton(R.string.ok, new FirstLoginClickListener2(this));
                storageDialog.show();
                break;
            case 5:
                CustomDialog notYourEmailDialog = new CustomDialog(this);
                notYourEmailDialog.setTitle(R.string.my_account_first_login_fail);
                notYourEmailDialog.showMessageResource(R.string.Key_5251_not_your_email);
                notYourEmailDialog.showSingleButton(R.string.ok, null);
                notYourEmailDialog.show();
                break;
            case 6:
                CustomDialog uselessEmailDialog = new CustomDialog(this);
                uselessEmailDialog.setTitle(R.string.info);
                uselessEmailDialog.showMessageResource(R.string.Key_5057_useless_email);
                uselessEmailDialog.showSingleButton(R.string.ok, null);
                uselessEmailDialog.show();
                break;
            case 7:
                CustomDialog countryDialog = new CustomDialog(this);
                countryDialog.setTitle(R.string.warning);
                countryDialog.showMessageResource(R.string.activation_warning_country_blacklist);
                countryDialog.showSingleButton(R.string.ok, null);
                countryDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * A positive tryTimes shows how many attempts are left, so 3 puts "3" into the message. Zero
     * or a negative value shows the lockout dialog with the hours until the next try.
     */
    public final void showLoginFailDialog(int tryTimes) {
        if (tryTimes <= 0) {
            String currentDateTime = DateUtils2.currentDateTime();
            String tryAgainDateTime = SettingDatabase.getSetting("superPasswordLoginTryAgainHours", this);
            // The current time is stored when tryTimes is exactly 0 or no time is stored yet. The
            // hours below use the value that was read before this save.
            if (tryTimes == 0 || StringUtil.isEmpty(tryAgainDateTime)) {
                SettingDatabase.saveSetting("superPasswordLoginTryAgainHours", currentDateTime, this);
            }

            long hours = DateUtils2.hoursRemainingInDay(tryAgainDateTime, currentDateTime);

            CustomDialog tryDialog = new CustomDialog(this);

            tryDialog.setTitle(R.string.Key_6693_exceed_the_amount_of_password_attempts);
            tryDialog.showMessage(getString(R.string.Key_6694_try_again_afterhours, String.valueOf(hours)));
            tryDialog.showSingleButton(R.string.ok, null);
            tryDialog.show();
        } else {
            CustomDialog retryDialog = new CustomDialog(this);

            retryDialog.setTitle(R.string.my_account_first_login_fail);
            retryDialog.showMessage(getString(R.string.Key_5208_login_page_warning_1_content, String.valueOf(tryTimes)));
            retryDialog.showSingleButton(R.string.ok, null);
            retryDialog.show();
        }
    }

    /**
     * Handles the preview surface's lifecycle. When the surface is created, a preview starts that
     * reports through the shared handler. When it is destroyed, the camera is released, but only
     * if a preview started or a camera is open.
     */
    public class CameraSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger.info("Camera", "camera----------------surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.info(TAG, "surfaceCallback====");
            cameraStarted = false;
            AccountInfoUtil.startPreview(holder, handler, sdCardMounted);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // If no preview started and no camera is held, there is nothing to release and the
            // callback stays registered.
            if (!cameraStarted && AccountInfoUtil.camera == null) {
                return;
            }
            Logger.info("Camera", "camera----------------surfaceDestroyed");
            holder.removeCallback(this);
            AccountInfoUtil.releaseCamera();
            cameraStarted = false;
        }
    }

    /**
     * Does nothing when userBundle is null. Otherwise it passes the server ids, the registration
     * flag, the country, the mail content, the e-mail, the photo and the trimmed PIN to the
     * set-password screen.
     */
    public final void openSetPasswordPage(String content, String emailAddr, String photoStr) {
        if (userBundle == null) {
            return;
        }
        Intent intent = new Intent(FirstLoginActivity.this, SetAccountPasswordActivity.class);
        intent.putExtra("userID", userBundle.getLong("userID"));
        intent.putExtra("kexinId", userBundle.getLong("kexinId"));
        intent.putExtra("hasRegist", userBundle.getBoolean("hasRegist"));
        intent.putExtra("country", countryInfo);
        intent.putExtra("content", content);
        intent.putExtra("emailAddr", emailAddr);
        intent.putExtra("photoStr", photoStr);
        intent.putExtra("pwd", pinInput.getText().toString().trim());
        startActivity(intent);
        GaReporter.logEventIfNotNull(FirstLoginActivity.this, "bind email", "恢复账户_验证账户接口返回成功_无云数据", null, 0);
    }

    public final void bindEmail() {
        // re-install, login directly
        if (reActivate) {
            // On reactivation the stored account is rebuilt from userBundle with its flags,
            // version and deactivation cleared. Local modules are then wiped, and the server-side
            // user data is cleared as well when "hasRegist" is true.
            UserProfile account = appState.getAccount();
            boolean has_regist = userBundle.getBoolean("hasRegist");

            account.clearStored(this);
            account.publicUserId = userBundle.getLong("kexinId");
            account.userId = userBundle.getLong("userID");
            account.hidden = false;
            account.flags = 0;
            account.profileVersionCode = 0;
            account.addressLocale = countryInfo;
            account.setDeactivated(false, this);
            account.setDeactivateUserId(0L, this);
            account.insertIfNew(this);
            appState.setAccount(account);
            initModules(this);

            SettingDatabase.saveSetting(SettingPrefs.loginBindEmailAccountKey, true, this);
            if (has_regist) {
                clearUserData(account.userId);
            }

            // When the camera opens, this method stops here. When it does not, the mail content is
            // saved and login starts right away.
            if (!hasSavedFaceData()) {
                String emailContent = buildEmailContent();

                SettingDatabase.saveSetting(
                    SettingPrefs.emailContentKey, emailContent, this);
                loginAndOpenMain();
            }
        } else {
            GaReporter.logEventIfNotNull(this, "bind email", "register_email_login_verify_email_account", null, 0);
            IClientInstance clientInstance = Jucore.getInstance().getClientInstance();
            if (1 == loginMode) {
                email = emailInput.getText().toString().trim();
            } else {
                email = emailInput.getText().toString().trim().toLowerCase();
            }

            // The e-mail digest follows loginMode's case rule, and the PIN is hashed three times.
            // The e-mail verification request goes out with cookie 0, tag 10 and the current
            // userId field.
            String emailMd5 = clientInstance.MD5Digest(email);
            String md5Pwd = clientInstance
                .MD5Digest(clientInstance.MD5Digest(clientInstance.MD5Digest(pinInput.getText().toString().trim())));
            clientInstance.VeryfyEmailAccount(0L, 10,
                emailMd5, md5Pwd, userId);
        }
    }

    /**
     * Formats the mail body from the device model, the current time and an optional location.
     */
    public final String buildEmailContent() {
        String model = android.os.Build.MODEL;
        String location = "";
        // Location is looked up only outside the channels that this check excludes. When no fix is
        // available the location argument stays an empty string; otherwise it becomes a map link
        // built from latitude and longitude at zoom 19.
        if (!ChannelUtils.isCnOrNonStoreChannel(this)) {
            this.location = new LocationHelper(0L, true);
            this.location.requestLocation(this);

            if (this.location.location != null) {
                double latitude = this.location.location.getLatitude();
                double longitude = this.location.location.getLongitude();
                location = "http://maps.google.com/maps?q=login@" + String.valueOf(latitude) + "," + String.valueOf(longitude) + "&z=19";
            }
        }
        if (SessionState.isRewriteMode()) {  // strings are different
            return getString(R.string.rewrite_my_account_first_login_email_content,
                model, DateFormats.nowDateTime(), location);
        } else {
            return getString(R.string.my_account_first_login_email_content,
                model, DateFormats.nowDateTime(), location);
        }
    }

    public final boolean hasSavedFaceData() {
        boolean readyToUpload = false;

        // External storage is checked again on every call, because it may have changed since
        // initData.
        sdCardMounted = false;
        String sdCardStatus = Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(sdCardStatus)) { // SD卡是否可用
            sdCardMounted = true;
        }

        // The camera is opened with the shared picture and shutter callbacks only when storage is
        // mounted and a camera exists. The result is openCamera's return value, or false when
        // those checks fail.
        if (sdCardMounted) {
            if (AccountInfoUtil.hasCamera()) {
                readyToUpload = AccountInfoUtil.openCamera(cameraConfig.pictureCallback, cameraConfig.shutterCallback);
            }
        }

        return readyToUpload;
    }

    /**
     * After the caution, connects (the ping waits for the server) and then asks whose the e-mail
     * is, as the retry of a failed connection does.
     */
    public class WorkerThread extends Thread {
        @Override
        public void run() {
            // In state 0 it marks the PIN as verified and runs the blocking ping on this thread.
            // In any other state it sends the activation check directly.
            if (isNormalState()) {
                pinVerified = true;
                pingAndConnectLong();
            } else {
                requestActivation();
            }
        }
    }

    /**
     * Runs the blocking download off the UI thread and reports each of the three results to the
     * handler as its own message.
     */
    public class DownloadThread extends Thread {
        @Override
        public void run() {
            int result = downloadDatabase(FirstLoginActivity.this);
            if (result == 0) {
                handler.sendEmptyMessage(603);
            } else if (result == 1) {
                handler.sendEmptyMessage(301);
            } else if (result == 2) {
                handler.sendEmptyMessage(315);
            }

        }
    }

    /**
     * Makes up to three attempts and returns 0 as soon as one reports success with a non-empty
     * file. Otherwise only the last attempt's flag decides the result. For example, success with
     * an empty file, then failure, then failure returns 1, while three successes with empty files
     * return 2.
     */
    public int downloadDatabase(Context context) {
        boolean isDownloaded = false;

        String path = AppPaths.tempDir;
        String desFilePath = path + CookieKeys.fileName;

        // The temporary folder is created before the download, since the file is written into it.
        TelviVexUtils.createFolder(path);
        String sourceFilePath = String.valueOf(CookieKeys.remoteDir) + CookieKeys.fileName;
        for (int i = 0; i < 3; i++) {
            isDownloaded = Jucore.getInstance().getS3StorageInstance().DownloadFileFromCloud(desFilePath, sourceFilePath, "", "", "", CookieKeys.bucket, CookieKeys.region);

            Logger.error(TAG, "downloadResult:" + isDownloaded + "file size:  " + (new File(desFilePath).length() > 0));

            if (isDownloaded && new File(desFilePath).length() > 0) {
                return 0;
            }
        }
        if (!isDownloaded) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Listens for two actions, the super-password existence check and the verify-super-password
     * broadcast, and onPause unregisters them again.
     */
    public void registerCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter(
            "ws.cysano.im.model.constant.ACTION_CHECK_IS_EXIST_SUPER_PWD");
        intentFilter.addAction("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD");
        // From Android 13 on, the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Returns the same static tag field, for callers that prefer a method call.
     */
    public static String TAG() {
        return TAG;
    }
}
