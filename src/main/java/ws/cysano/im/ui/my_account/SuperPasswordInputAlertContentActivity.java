/*
 * Collects a hint text for a location-based super password and, when launched with the extra
 * "from" set to "modifypwd", sends a change-super-password request; any other launch passes the
 * hint on to SetupEmailActivity. In the modify flow, the next click stores the hint in
 * AppState.brand and loads the saved cookie. It then pings and connects when AppState is idle,
 * sends the change command at once when a cookie exists, or first requests the space URL.
 * changeSuperPassword builds a ChangeSuperPasswordCmd whose new "version2" cookie carries
 * firstCipher and secondCipher, filled beforehand by restoreCookieKey plus encryptCookieKeys or by
 * createSecureKeys. The handler and receiver registered in onResume, and the static access and
 * assign helpers, let listener classes drive the later steps such as fetchSpaceUrl and
 * saveSecureAndFinish.
 */
package ws.cysano.im.ui.my_account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.telvivex.db.AccountApi;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import k.a.a.h.crypto.AesCipher;
import k.a.a.h.crypto.AesKeyCipher;
import app.model.net.AppPaths;
import app.model.net.CookieKeys;
import lib.app.core.model.constants.CookieParts;
import app.core.callback.CryptoHelper;
import app.crypto.AESKeyManager;
import app.core.session.SessionState;
import app.account.listeners.SecureKeyUploadRunnable;
import app.account.listeners.SuperPasswordInputAlertClick;
import app.account.listeners.SuperPasswordInputHandler;
import app.account.listeners.SuperPasswordStatusReceiver;
import app.util.device.KeyFileWriter;
import app.ui.dialog2.CustomDialog;
import app.util.AppInstalledUtil;
import app.util.CookieStore;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.SoftKeyboardUtil;
import app.util.ToastUtil;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ChangeSuperPasswordCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Get secure location super-password
 */
public class SuperPasswordInputAlertContentActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Its text becomes AppState.brand on the next click and is later encrypted into the command's
     * gpsHint.
     */
    public EditText tipContentEditText; // 提示内容输入框
    public AppState settings;
    public TextView nextTextView; // next button
    /**
     * Created only when fromSource is "modifypwd" and stays null otherwise, which is why cleanup,
     * handleConnectFailure and saveSecureAndFinish check it for null.
     */
    public LoadingDialog progressDialog; // spinner which notify user to wait

    /**
     * Set to true only when the next click starts a ping from the idle state; listener classes
     * read it through accessModifying.
     */
    public boolean modifying;

    public Jucore jucore; // Jucore api
    public IClientInstance clientInstance; // instance interface
    /**
     * The "from" extra: "modifypwd" selects the change-password flow, while any other value,
     * including null, opens SetupEmailActivity.
     */
    public String fromSource;
    /**
     * Read from settings in getIntentData; feeds the email digest, the location key string and the
     * space URL request.
     */
    public String email; // bind email

    /**
     * Indices passed to showPromptDialog; handleConnectFailure passes 7 and 8 directly, and index
     * 1 matches no case.
     */
    public final int TYPE_BEARY_REMIND = 0;
    public final int TYPE_VERIFY_FAIL = 2;
    public final int TYPE_RETRY_REMAINDER = 3;
    public final int TYPE_MASTER_PASSWORD_FAIL = 4;
    public final int TYPE_MASTER_LOGIN_FAIL = 5;

    /**
     * Written and read only through the static assignState and accessState helpers; no method here
     * reads it.
     */
    public int state;
    /**
     * Counts calls to handleConnectFailure and is never reset here, so the third and every later
     * failure shows dialog 8.
     */
    public int failCount = 0;

    /**
     * Its dot-separated pieces decide in changeSuperPassword whether an existing key is restored
     * or new keys are created; a null value skips both paths.
     */
    public String savedCookie;
    /**
     * Becomes true only after createSecureKeys writes keys.txt without an IOException.
     */
    public boolean keysReady = false;
    /**
     * Base64 ciphertexts of one AES key under two different derived keys; they become the last two
     * pieces of the new cookie and keep their earlier values (null at first, concatenated as
     * "null") when no key path runs.
     */
    public String firstCipher, secondCipher;

    /**
     * Set through assignLeftTimes and inserted into the TYPE_RETRY_REMAINDER message.
     */
    public int leftTimes;

    /**
     * Registered for three actions in onResume and unregistered in onPause, so each resume and
     * pause pair registers it once.
     */
    public BroadcastReceiver receiver = new SuperPasswordStatusReceiver(this);

    /**
     * The static helpers below only forward to this instance's methods and fields so that listener
     * classes can drive the flow; each assign helper returns the value it stored, so it can be
     * used inside an expression.
     */
    public static void accessPingAndConnect(SuperPasswordInputAlertContentActivity activity) {
        activity.pingAndConnect();
    }

    public static LoadingDialog accessProgressDialog(SuperPasswordInputAlertContentActivity activity) {
        return activity.progressDialog;
    }

    public static void accessCleanup(SuperPasswordInputAlertContentActivity activity) {
        activity.cleanup();
    }

    public static boolean accessModifying(SuperPasswordInputAlertContentActivity activity) {
        return activity.modifying;
    }

    public static boolean accessKeysReady(SuperPasswordInputAlertContentActivity activity) {
        return activity.keysReady;
    }

    public static void accessSaveSecureAndFinish(SuperPasswordInputAlertContentActivity activity) {
        activity.saveSecureAndFinish();
    }

    public static String accessEmail(SuperPasswordInputAlertContentActivity activity) {
        return activity.email;
    }

    public static int accessState(SuperPasswordInputAlertContentActivity activity) {
        return activity.state;
    }

    public static String accessSavedCookie(SuperPasswordInputAlertContentActivity activity) {
        return activity.savedCookie;
    }

    public static void accessChangeSuperPassword(SuperPasswordInputAlertContentActivity activity) {
        activity.changeSuperPassword();
    }

    public static void accessFetchSpaceUrl(SuperPasswordInputAlertContentActivity activity, Context context) {
        activity.fetchSpaceUrl(context);
    }

    public static int assignLeftTimes(SuperPasswordInputAlertContentActivity activity, int leftTimes) {
        activity.leftTimes = leftTimes;
        return leftTimes;
    }

    public static String assignEmail(SuperPasswordInputAlertContentActivity activity, String email) {
        activity.email = email;
        return email;
    }

    public static String assignSavedCookie(SuperPasswordInputAlertContentActivity activity, String savedCookie) {
        activity.savedCookie = savedCookie;
        return savedCookie;
    }

    public static int assignState(SuperPasswordInputAlertContentActivity activity, int state) {
        activity.state = state;
        return state;
    }

    /**
     * When the app is not ready, this returns before the window feature, layout and intent fields
     * are set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!super.isAppReady()) {
            return;
        }

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏

        setContentView(R.layout.set_super_password_input_location_alert_layout);

        findViews();

        // Sets jucore and clientInstance, which onResume, onPause and every network step use.
        getIntentData();
    }

    /**
     * Undoes what onResume registered, then clears pending handler messages and the spinner so
     * nothing stays pending while the screen is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();

        jucore.unRegistInstCallback();
        unregisterReceiver(receiver);
        cleanup();
    }

    /**
     * Chooses the vault callback when the vault package check passes and the regular one
     * otherwise; both forward to the same handler, so later messages reach
     * SuperPasswordInputHandler either way.
     */
    @Override
    public void onResume() {
        super.onResume();

        registerReceivers();

        if (AppInstalledUtil.isVaultPackage(this)) {
            MyVaultClientInstCallback imCB = new MyVaultClientInstCallback(this);
            imCB.registHandler(handler);
            jucore.registInstCallback(imCB);
        } else {
            MyClientInstCallback imCB = new MyClientInstCallback(this);
            imCB.registHandler(handler);
            jucore.registInstCallback(imCB);
        }
    }

    /**
     * One filter carries all three actions, so the single receiver must tell them apart by action.
     */
    public final void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter("ws.cysano.im.model.constant.SET_SPACEURL");
        intentFilter.addAction("ws.cysano.im.model.constant.MODIFY_SUPERPASSWORD");
        intentFilter.addAction("ws.cysano.im.model.constant.GET_SPACEURL");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Only the "modifypwd" source gets a cancelable spinner, because only that flow waits on
     * network replies here.
     */
    public final void getIntentData() {
        Intent intent = getIntent();

        fromSource = intent.getStringExtra("from");
        if ("modifypwd".equals(fromSource)) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setCancelable(true);
        }
        KexinApp kexinApp = (KexinApp) this.getApplication();
        settings = AppState.getInstance();
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();

        email = SettingDatabase
                .getSetting(SettingPrefs.bindedEmailKey, this);
    }

    /**
     * Only the next button gets this activity as its click listener in this method.
     */
    public final void findViews() {
        tipContentEditText = (EditText) findViewById(R.id.geo_fence_input_location_tip_content);

        nextTextView = (TextView) findViewById(R.id.next_textview);

        nextTextView.setOnClickListener(this);
    }

    /**
     * Routes the next click into one of three paths: open SetupEmailActivity, start a ping and
     * connect when AppState is idle, or continue directly with the change command or a space URL
     * request.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_button:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                finish();
                break;
            case R.id.next_textview:
                // Without a network connection the click is ignored silently, with no dialog.
                if (FileUtils.isNetworkConnected(SuperPasswordInputAlertContentActivity.this) == false) {
                    return;
                }

                String fenceTip = tipContentEditText.getText().toString(); // 获取文字
                // An empty hint shows the warning dialog and stops, so an empty brand never
                // reaches the command.
                if (DateTextUtil.isEmpty(fenceTip)) {
                    showPromptDialog(TYPE_BEARY_REMIND);
                    return;
                } else if ("modifypwd".equals(fromSource)) {
                    AppState appState = AppState.getInstance();
                    appState.brand = fenceTip;
                    savedCookie = CookieStore.loadCookie(SuperPasswordInputAlertContentActivity.this);
                    // When idle, the connection must be made first; modifying lets later listeners
                    // know that a change was started from this click.
                    if (AppState.getInstance().isIdle()) {
                        progressDialog.show();
                        modifying = true;
                        pingAndConnectSlow();
                    } else {
                        progressDialog.show();
                        // A saved cookie lets the command be built at once; without one, the space
                        // URL is requested with MD5 digests of the email and of userTitle, using
                        // request code 15.
                        if (savedCookie != null) {
                            changeSuperPassword();
                        } else {
                            String md5Email = clientInstance.MD5Digest(email);
                            String md5Login = clientInstance.MD5Digest(appState.userTitle);
                            clientInstance.getSpaceUrl(0L, 15, md5Email, md5Login, 0L);
                        }
                    }
                } else {
                    // The hint is stored before SetupEmailActivity starts, so that screen can read
                    // it from AppState.
                    AppState.getInstance().brand = fenceTip;
                    Intent intent = new Intent(this, SetupEmailActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
        }

    }

    /**
     * Request code 1 is the SetupEmailActivity launch; RESULT_OK passes its data on to this
     * screen's caller and finishes, and any other result keeps this screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, data);

                    finish();
                }
                break;
        }
    }

    public Handler handler = new SuperPasswordInputHandler(this);

    /**
     * Removes only messages whose what value is 1; other pending messages stay queued.
     */
    public final void cleanup() {
        if (handler != null && handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Skips everything while finishing, so no dialog opens on a closing window. For example, the
     * first and second failures show dialog 7 with its retry click listener, and the third sets
     * AppState.state to 4 and shows dialog 8.
     */
    public final void handleConnectFailure() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ++failCount;
        if (failCount > 2) {
            AppState.getInstance().state = 4;
            showPromptDialog(8);
        } else {
            showPromptDialog(7);
        }
    }

    /**
     * Ping returns its result directly: error code 0 connects to the reported best server and port
     * and sets state 1, while -1 or -2 resets state to 0 and counts a failure. Any other code
     * matches no case, leaving state 3 and the spinner showing.
     */
    public final void pingAndConnect() {

        progressDialog.show();
        AppState.getInstance().state = 3;
        PingRespond rsp = clientInstance
                .Ping(10000);

        switch (rsp.errorCode) {
            case 0: // success, start connect immediately
                clientInstance.Connect(rsp.bestServerPing, rsp.nPort);
                AppState.getInstance().state = 1;
                break;
            case -1:
            case -2:
                AppState.getInstance().state = 0;
                handleConnectFailure();
                break;
        }
    }

    /**
     * Differs from pingAndConnect in four ways: it uses 12000 instead of 10000, does not show the
     * spinner itself because the click already did, sets state 1 before Connect, and leaves state
     * at 3 on failure.
     */
    public final void pingAndConnectSlow() {

        AppState.getInstance().state = 3;
        PingRespond rsp = clientInstance
                .Ping(12000);

        switch (rsp.errorCode) {
            case 0: // success, start connect immediately
                AppState.getInstance().state = 1;
                clientInstance.Connect(rsp.bestServerPing, rsp.nPort);
                break;
            case -1:
            case -2:
                handleConnectFailure();
                break;
        }
    }

    /**
     * Builds the full command from client-instance values, the encrypted hint, a newly built
     * cookie and the secure question JSON, then sends it with request code 7.
     */
    public final void changeSuperPassword() {
        KexinApp kexinApp = (KexinApp) this.getApplication();
        AppState appState = AppState.getInstance();
        ChangeSuperPasswordCmd cmd = new ChangeSuperPasswordCmd();

        // The triple digest becomes passwordToken and sessionToken, and fetchSpaceUrl sends the
        // same value; the double digest is what gets encrypted into the cookie and what
        // saveSecureAndFinish uses.
        String deviceName = clientInstance.MD5Digest(clientInstance.MD5Digest(clientInstance.MD5Digest(AppState.deviceName)));//设备名，three times
        String tempDeviceName = clientInstance.MD5Digest(clientInstance.MD5Digest(AppState.deviceName));

        cmd.deviceId = clientInstance.GetDeviceID(null, 0);
        cmd.userId = clientInstance.GetUserID();
        cmd.token = clientInstance.GetLoginToken();
        cmd.emailMd5 = clientInstance.MD5Digest(email);
        cmd.oldPasswordToken = clientInstance.MD5Digest(appState.userTitle);
        // The casts truncate toward zero, so an offsetX of 31.9 gives "31" and -0.5 gives "0"; the
        // location key in the key methods uses these same strings.
        cmd.latitude = String.valueOf((long) kexinApp.offsetX);
        cmd.longitude = String.valueOf((long) kexinApp.offsetY);
        cmd.radius = 1;
        // The hint bytes use the platform default charset and are encrypted under
        // KexinApp.dataBlob as URL-safe Base64 without line breaks.
        cmd.gpsHint = Base64.encodeToString(
                new AesCipher().encryptAesPkcs7(appState.brand.getBytes(),
                        KexinApp.dataBlob), Base64.URL_SAFE | Base64.NO_WRAP);
        AppState.getInstance().sessionToken = deviceName;
        // The split uses an escaped dot because a bare "." regex would match every character.
        // Version2 cookies and six-piece version1 cookies restore and re-wrap the old key,
        // three-piece version1 cookies get new keys, and any other shape leaves firstCipher and
        // secondCipher unchanged.
        if (savedCookie != null) {
            String[] pieces = savedCookie.split("\\.");
            String cookieVersion = pieces[CookieParts.VERSION_INDEX];
            String quickLoginCookie = pieces[CookieParts.COOKIE_TAIL_INDEX];
            CryptoHelper cryptoHelper = new CryptoHelper();

            if ("version2".equals(cookieVersion)) {
                restoreCookieKey(appState, pieces, cryptoHelper);
                encryptCookieKeys(appState, cmd, cryptoHelper);
            } else if ("version1".equals(cookieVersion)) {
                if (pieces.length == 3) {
                    createSecureKeys(appState, cmd, cryptoHelper);
                } else if (pieces.length == 6) {
                    restoreCookieKey(appState, pieces, cryptoHelper);
                    encryptCookieKeys(appState, cmd, cryptoHelper);
                }
            }
        }
        //new cookie
        try {

            AesCipher aesCipher = new AesCipher();
            String cipherBase64_1 = Base64.encodeToString(aesCipher
                    .encryptAesPkcs7(tempDeviceName.getBytes(),
                            KexinApp.dataBlob), Base64.URL_SAFE | Base64.NO_WRAP);
            // Seven dot-separated pieces: version2, 200, the encrypted device digest, algver1,
            // appState.userName (set by the key methods above), firstCipher and secondCipher. If
            // encryption throws, cmd.secureCookie and appState.nickname are not set.
            String newCookie = "version2" + "." + "200" + "."
                    + cipherBase64_1 + "." + "algver1" + "."
                    + appState.userName + "." + firstCipher + "." + secondCipher;
            cmd.secureCookie = newCookie;
            Logger.info("SuperPasswordInputAlertContentActivity", "change superpassword new secureCookie created");
            appState.nickname = newCookie;
        } catch (Exception e) {
            e.printStackTrace();
        }

        cmd.passwordToken = deviceName;

        String securequAs = buildSecureQAs(); // set secure question
        cmd.secureQAs = securequAs;

        clientInstance.ChangeSuperPassword(0L, 7, cmd, 0L);
    }

    /**
     * Decrypts the stored secure key using userTitle and re-encrypts the same key bytes under the
     * double device-name digest, so the key survives the password change. The caller always gets
     * RESULT_OK, but only an authed state opens the success screen.
     */
    public final void saveSecureAndFinish() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        AesKeyCipher aesKeyCipher = new AesKeyCipher();
        String userTitle = AppState.getInstance().userTitle;
        String fileName = AccountApi.getSecureKey(this);
        byte[] key = aesKeyCipher.decryptFromBase64(userTitle, fileName);
        String deviceName = clientInstance.MD5Digest(clientInstance.MD5Digest(AppState.deviceName));
        fileName = aesKeyCipher.encryptToBase64(deviceName, key);
        AccountApi.saveSecureKey(this, fileName);

        if (AppState.getInstance().isAuthed) {
            Intent intent = new Intent(this, SetSuperPasswordSuccessActivity.class);
            startActivity(intent);
        }

        setResult(Activity.RESULT_OK);

        FileUtils.clearTempFiles(this);

        finish();
    }

    /**
     * Each index builds its own dialog or toast; indices that match no case show nothing.
     */
    public void showPromptDialog(int dialogIndex) {
        CustomDialog dialog = null;
        switch (dialogIndex) {
            case TYPE_BEARY_REMIND:
                dialog = new CustomDialog(SuperPasswordInputAlertContentActivity.this);
                dialog.setTitle(R.string.warning);
                dialog.showMessageResource(R.string.Key_5168_security_fences_warning_1);

                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            case TYPE_VERIFY_FAIL:
                ToastUtil.showToast(this, "password verify fail");
                break;
            case TYPE_RETRY_REMAINDER:
                dialog = new CustomDialog(this);
                dialog.setTitle(R.string.Key_5105_master_password_login_box_warning_3_title);
                // leftTimes is converted to a string for the format argument of the resource text.
                String remainWarning = getString(R.string.Key_5106_master_password_login_box_warning_3_content, "" + leftTimes);
                dialog.showMessage(remainWarning);
                dialog.showSingleButton(R.string.cancel, null);
                dialog.show();
                break;
            case TYPE_MASTER_LOGIN_FAIL:
                dialog = new CustomDialog(this);
                dialog.setTitle(R.string.warning);
                dialog.showMessageResource(R.string.Key_5174_login_password_box_warning);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            case TYPE_MASTER_PASSWORD_FAIL:

                dialog = new CustomDialog(this);
                int title;
                // Only the title changes with the rewrite flag; the message is the same as for
                // TYPE_MASTER_LOGIN_FAIL.
                if (SessionState.isRewriteEnabled()) {
                    title = R.string.rewrite_Key_5101_master_password_login_box_warning_1_title;
                } else {
                    title = R.string.Key_5101_master_password_login_box_warning_1_title;
                }
                dialog.setTitle(title);
                dialog.showMessageResource(R.string.Key_5174_login_password_box_warning);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            // Only this network error dialog attaches a click listener; dialog 8 below passes null
            // listeners to both of its buttons.
            case 7:
                dialog = new CustomDialog(this);
                dialog.setTitle(R.string.net_error_title2);
                dialog.showMessageResource(R.string.net_error2);
                dialog.showSingleButton(R.string.ok,
                        new SuperPasswordInputAlertClick(this));
                dialog.show();
                break;
            case 8:
                dialog = new CustomDialog(this);
                dialog.setTitle(R.string.net_error_title2);
                dialog.showMessageResource(R.string.net_error3);

                dialog.setNegativeButton(R.string.ok, null);

                dialog.setPositiveButton(R.string.report, null);

                dialog.show();
                break;
        }
    }

    // Reads the user part of the cookie and decrypts the stored key, or creates a new one
    public final void restoreCookieKey(AppState appState, String[] pieces, CryptoHelper cryptoHelper) {
        // Sets appState.userName to the cookie's user piece first, because the derived key's salt
        // and encryptCookieKeys both rely on it. The password is the double digest of
        // appState.host, and portA and 256 are the remaining arguments.
        String userName = appState.userName = pieces[CookieParts.USER_INDEX];
        byte[] key = cryptoHelper.deriveKey(
                clientInstance.MD5Digest(clientInstance
                        .MD5Digest(appState.host)),
                (userName + appState.clientKeyA).getBytes(),
                appState.portA, 256);
        byte[] cipherBytes = Base64.decode(pieces[CookieParts.KEY_INDEX],
                Base64.URL_SAFE | Base64.NO_WRAP);
        // When decryption yields null, a fresh AES-128 key takes its place, so the later step
        // receives the key from generateAes128Key rather than a null.
        if ((appState.avatarBytes = new AesCipher().decryptAesPkcs7(cipherBytes,
                key)) == null) {
            appState.avatarBytes = new AESKeyManager()
                    .generateAes128Key();
        }
    }

    // Generates new secure keys and writes them to the key file
    public final void createSecureKeys(AppState appState, ChangeSuperPasswordCmd cmd, CryptoHelper cryptoHelper) {
        // A random 16-character salt is stored in appState.userName and later becomes the cookie's
        // user piece. The new key is wrapped once under a key derived from the double device
        // digest and once under one derived from the location digest.
        AESKeyManager keyManager = new AESKeyManager();
        byte[] key = keyManager.generateAes128Key();
        String salt = appState.userName = DateTextUtil.randomAlphanumeric(16);
        byte[] key1 = cryptoHelper.deriveKey(
                clientInstance.MD5Digest(clientInstance.MD5Digest(AppState.deviceName)),
                (salt + appState.clientKeyA)
                        .getBytes(), appState.portA, 256);
        firstCipher = Base64.encodeToString(
                new AesCipher().encryptAesPkcs7(key, key1),
                Base64.URL_SAFE | Base64.NO_WRAP);
        String locationKey = email + "_"
                + cmd.latitude + "_" + cmd.longitude + "_"
                + appState.countryCode + "_"
                + appState.zone;
        appState.clientKeyD = clientInstance.MD5Digest(locationKey);
        byte[] key2 = cryptoHelper.deriveKey(appState.clientKeyD,
                (salt + appState.clientKeyB)
                        .getBytes(), appState.portB, 256);
        secondCipher = Base64.encodeToString(
                new AesCipher().encryptAesPkcs7(key, key2),
                Base64.URL_SAFE | Base64.NO_WRAP);
        // A separate AES-256 key is encrypted with the default mode under a key derived from the
        // Base64 text of the AES-128 key and written to keys.txt. On an IOException keysReady
        // stays false, although both ciphers are already set.
        byte[] key4 = keyManager.generateAes256Key();
        byte[] key5 = cryptoHelper.deriveKey(
                Base64.encodeToString(key, Base64.NO_WRAP),
                (salt + appState.clientKeyC)
                        .getBytes(), appState.portC, 256);
        String cipherBase642 = Base64
                .encodeToString(new AesCipher().encryptAesDefault(key4, key5),
                        Base64.NO_WRAP);
        KeyFileWriter keyWriter = new KeyFileWriter();
        try {
            keyWriter.write(AppPaths.keyDirectory,
                    "keys.txt", cipherBase642);
            keysReady = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Encrypts the restored key with the device name and with the location key
    public final void encryptCookieKeys(AppState appState, ChangeSuperPasswordCmd cmd, CryptoHelper cryptoHelper) {
        // Must run after restoreCookieKey, since it reads the avatarBytes and userName set there;
        // it repeats the two-way wrapping of createSecureKeys with the restored key instead of a
        // new one.
        byte[] key1 = cryptoHelper.deriveKey(
                clientInstance.MD5Digest(clientInstance.MD5Digest(AppState.deviceName)),
                (appState.userName + appState.clientKeyA).getBytes(),
                appState.portA, 256);
        firstCipher = Base64.encodeToString(new AesCipher().encryptAesPkcs7(
                appState.avatarBytes, key1), Base64.URL_SAFE | Base64.NO_WRAP);
        String locationKey = email + "_" + cmd.latitude + "_"
                + cmd.longitude + "_" + appState.countryCode + "_"
                + appState.zone;
        appState.clientKeyD = clientInstance.MD5Digest(locationKey);
        byte[] key2 = cryptoHelper.deriveKey(appState.clientKeyD,
                (appState.userName + appState.clientKeyB).getBytes(),
                appState.portB, 256);
        secondCipher = Base64.encodeToString(
                new AesCipher().encryptAesPkcs7(appState.avatarBytes, key2),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Produces a one-element JSON array such as [{"q":"…","a":"…"}], holding double MD5 digests of
     * countryCode and zone; returns null when building it throws.
     */
    public final String buildSecureQAs() {
        String securequAs = null;
        AppState appState = AppState.getInstance();
        try {
            // json-simple's JSONObject is a HashMap, so it can be used through the Map interface.
            Map<String, String> hashMap = new JSONObject();
            hashMap.put("q", clientInstance.MD5Digest(clientInstance.MD5Digest(appState.countryCode)));
            hashMap.put("a", clientInstance.MD5Digest(clientInstance.MD5Digest(appState.zone)));
            List<Map<String, String>> qAs = new ArrayList<Map<String, String>>();
            qAs.add(hashMap);

            JSONArray array = new JSONArray();
            array.addAll(qAs);


            securequAs = array.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return securequAs;
    }

    /**
     * A stored URL takes priority; otherwise one is created from the email through the S3 storage
     * instance and saved. The request with code 14 sends the email digest and the URL-encoded
     * triple device digest, then a new thread starts the secure key upload.
     */
    public final void fetchSpaceUrl(Context context) {
        String spaceUrl = SettingDatabase
                .getSetting(CookieKeys.spaceUrlKey, context);
        if (DateTextUtil.isEmpty(spaceUrl)) {
            String localS3Url = Jucore.getInstance().getS3StorageInstance()
                    .CreateStorageSpaceRootUrl(email);
            spaceUrl = localS3Url;
        }

        if (!DateTextUtil.isEmpty(spaceUrl)) {
            SettingDatabase.saveSetting(CookieKeys.spaceUrlKey, spaceUrl,
                    context);

            String all3Password = clientInstance
                    .MD5Digest(clientInstance.MD5Digest(clientInstance.MD5Digest(AppState.deviceName)));
            String emailMd5 = clientInstance.MD5Digest(email);
            String emailMd5Password;
            try {
                // The digest is URL-encoded before being sent; if UTF-8 were unsupported, neither
                // the request nor the upload thread would start.
                emailMd5Password = URLEncoder.encode(all3Password, "utf-8");
                Jucore.getInstance()
                        .getClientInstance()
                        .setSpaceUrl(
                                0L,
                                14,
                                emailMd5, emailMd5Password, spaceUrl,
                                0L);
                new Thread(new SecureKeyUploadRunnable(
                        SuperPasswordInputAlertContentActivity.this)).start();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Reached only when neither the stored setting nor the S3 instance gives a URL, so
            // nothing is sent.
            ToastUtil.showToast(
                    SuperPasswordInputAlertContentActivity.this,
                    "获取 spaceUrl失败");
        }

    }
}
