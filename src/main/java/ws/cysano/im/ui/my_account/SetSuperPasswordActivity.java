/*
 * Lets the user enter and confirm a new super password, then either opens the security-question
 * screen or, in the "forgetpwd" flow, builds a reset command and sends it to the client core. The
 * click handler validates both fields and stores the password in shared AppState. In the forget
 * flow it then chooses between a REST-style call and the core ResetSuperPassword call. Both
 * senders fill a ResetSuperPasswordCmd from hashed AppState values and key material. That key
 * material comes from encryptKeysV2 or generateAndSaveKeys, which set encryptedPasswordKey and
 * encryptedLocationKey, so key handling must run before the secureCookie string reads them. One
 * broadcast receiver is registered on every resume and unregistered on every pause.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.telvivex.db.SettingDatabase;
import app.core.AppState;
import app.core.session.SessionState;
import app.profile.UserProfile;
import app.profile.ProfileRecord;
import app.profile.ResetPasswordCmd;
import app.countrycode.Country;
import app.core.callback.CryptoHelper;
import app.core.callback.AccountLookup;
import k.a.a.h.crypto.AesCipher;
import app.crypto.AESKeyManager;
import app.model.net.AppPaths;
import app.model.net.ActivityContextHolder;
import app.core.constants.SettingKeys;
import app.ui.dialog2.CustomDialog;
import app.account.listeners.SuperPasswordReceiver;
import app.account.listeners.DialogDismissListener;
import app.account.listeners.SuperPasswordFocusListener;
import app.account.listeners.ClearSuperPasswordClickListener;
import app.account.listeners.CloudKeyUploadRunnable;
import app.util.device.KeyFileWriter;
import app.util.PhoneCallUtil;
import app.util.DateTextUtil;
import app.util.ToastUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.CookieStore;
import app.util.ClickGuard;

import org.json.JSONObject;
import org.json.simple.JSONArray;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ResetSuperPasswordCmd;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Activity for setting or resetting the super password; the layout's next-step button routes its
 * clicks here through the View.OnClickListener interface.
 */
public class SetSuperPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Input fields are read with trim() on each click, so leading and trailing spaces never become
     * part of the stored password.
     */
    public EditText passwordEdit;
    public EditText confirmEdit;
    public TextView nextStepButton;
    public TextView titleTextView;

    /**
     * Created once in initViews and shown just before a forget-flow reset is sent; onDestroy
     * dismisses it if it is still on screen.
     */
    public LoadingDialog loadingDialog = null;
    /**
     * Shared account state from AppState.getInstance(this); the senders hash its fields, and this
     * class also writes userName, clientKeyD, avatarBytes and nickname back into it.
     */
    public AppState accountData = null;
    public String password;
    public String confirmPassword;
    /**
     * Set in refreshState from the detected default country; buildResetJson parses its phoneCode
     * as an int, so refreshState must have run first.
     */
    public Country userProfile;
    public boolean hasRegist = false;
    public KexinApp kexinApp;
    public Jucore core;
    /**
     * Copied from KexinApp.offsetX and offsetY on every resume; sendResetCommand puts them on the
     * command as strings, and encryptKeysV2 reads them back from the command.
     */
    public double latitude;
    public double longitude;

    public UserProfile settings;
    public IClientInstance clientInstance;
    /**
     * handleErrorCode shows a toast only for this value; every other error code passes through
     * with no effect.
     */
    public final int blockedCode = 4;
    public final int warningCode = 5;

    /**
     * Becomes true only after generateAndSaveKeys writes keys.txt without an IOException;
     * prepareSpaceUrl reads it when no space URL can be obtained.
     */
    public boolean keysSaved = false;

    /**
     * The "from" intent extra. "modifypwd" and "forgetpwd" pick special titles and flows; any
     * other value, including null, takes the normal set-password path.
     */
    public String fromAction;
    /**
     * Base64 URL-safe ciphertexts set by encryptKeysV2 or generateAndSaveKeys. The cookie
     * concatenates them as they stand, so if neither method ran, Java string concatenation inserts
     * the text "null".
     */
    public String encryptedPasswordKey;
    public String encryptedLocationKey;
    public Handler handler = new Handler();


    /**
     * When either child screen returns RESULT_OK, that result is passed on to this activity's
     * caller and the screen closes. Any other result code leaves this screen open so the user can
     * try again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //是否直接关闭当前Activity
        // 1: security question, 2: confirm email
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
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
            case R.id.set_super_password_next_step: //下一步
                // Returns early on a rapid repeat tap, so a second reset command is not built
                // while the first is still pending.
                if (ClickGuard.isFastClick()) return;

                // Both values are trimmed before validation, so " abc1 " and "abc1" count as the
                // same password.
                password = passwordEdit.getText().toString().trim();
                confirmPassword = confirmEdit.getText().toString().trim();

                if (!validatePasswords(password, confirmPassword)) {
                    return;
                }

                // The forget flow stores the password and sends the reset directly. All other
                // flows store it and go through the security-question screen first.
                if ("forgetpwd".equals(fromAction)) {
                    String tag = "forgetnewSuperPassword";
                    AppState account = AppState.getInstance();
                    // The new password is kept in AppState.getInstance().email and in the settings
                    // database under the forgetnewSuperPassword key. The senders derive their
                    // password tokens from accountData.email.
                    account.email = password;
                    SettingDatabase.saveSetting(tag, password, SetSuperPasswordActivity.this);

                    // The loading dialog is shown before branching, so it is already visible
                    // whichever sender runs or the invalid-password dialog appears.
                    loadingDialog.show();

                    // Rewrite mode or an active call routes the request to the REST-style sender.
                    // Otherwise the core ResetSuperPassword path is used.
                    if (SessionState.isRewriteEnabled() || accountData.isCallActive) {
                        // In the REST path, a password that matches a profile marked "decoy" is
                        // refused with the invalid-password dialog, and nothing is sent.
                        if (isDecoyAccount(confirmPassword)) {
                            showInvalidPasswordDialog();
                        } else {
                            sendRewriteResetCommand();
                        }
                    } else {
                        sendResetCommand();
                    }
                } else {
                    // Outside the forget flow, the password is kept in the static
                    // AppState.deviceName; prepareSpaceUrl later hashes this value three times for
                    // the cloud key upload.
                    AppState.deviceName = password;
                    // Request code 1 matches case 1 in onActivityResult, so a successful answer
                    // there closes this screen as well.
                    Intent intent = new Intent(SetSuperPasswordActivity.this, SuperPasswordSecurityQuestionActivity.class);
                    if ("modifypwd".equals(fromAction)) {
                        intent.putExtra("from", "modifypwd");
                    }
                    //验证安全问题
                    startActivityForResult(intent, 1);
                }

                break;
            case R.id.set_account_password_back_Tv://返回
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_super_password);
        // initViews must run here, before onResume, because refreshState reads accountData,
        // fromAction and titleTextView, which initViews sets.
        initViews();
    }

    @Override
    public void onDestroy() {
        // Dismiss the loading dialog if it's still showing when the activity is destroyed
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * These static accessors hand outside callers the live field values of a given activity
     * instance. They return object references, so changes made through them affect this screen.
     */
    public static LoadingDialog getLoadingDialog(SetSuperPasswordActivity activity) {
        return activity.loadingDialog;
    }

    public static boolean isKeysSaved(SetSuperPasswordActivity activity) {
        return activity.keysSaved;
    }

    public static EditText getPasswordEdit(SetSuperPasswordActivity activity) {
        return activity.passwordEdit;
    }

    public static EditText getConfirmEdit(SetSuperPasswordActivity activity) {
        return activity.confirmEdit;
    }

    public static AppState getAccountData(SetSuperPasswordActivity activity) {
        return activity.accountData;
    }

    /**
     * One receiver instance serves both intent actions registered in registerReceivers; a single
     * unregisterReceiver call removes every filter registered for it.
     */
    public BroadcastReceiver resetReceiver = new SuperPasswordReceiver(this);

    /**
     * Pairs with the registration in onResume. Android always calls onResume before onPause, so
     * each unregister has a matching registration.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(resetReceiver);
    }

    /**
     * refreshState runs on every resume, so the receiver, location, core handles and country are
     * reloaded each time the screen returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshState();
    }

    /**
     * 初始化数据
     */
    public final void refreshState() {
        // settings and kexinApp are refreshed here on each resume, alongside the location and core
        // values.
        settings = accountData.getAccount();
        kexinApp = (KexinApp) getApplication();
        latitude = kexinApp.offsetX;
        longitude = kexinApp.offsetY;
        registerReceivers();
        // For an authenticated account in the forget flow, the title is set again. Here the
        // rewrite text is chosen by useRewriteStrings alone, whereas initViews also checks
        // isCallActive.
        if (accountData.isAuthed && "forgetpwd".equals(fromAction)) {
            if (SessionState.useRewriteStrings()) {
                titleTextView.setText(getResources()
                        .getString(
                                R.string.rewrite_Key_5104_master_password_login_box_warning_2_link));
            } else {
                titleTextView
                        .setText(getResources().getString(R.string.Key_5104_master_password_login_box_warning_2_link));
            }
        }
        // core and clientInstance are assigned only here, and every sender and hash call depends
        // on them, so no click can be handled correctly before the first resume.
        core = Jucore.getInstance();
        clientInstance = core.getClientInstance();
        getIntent().getLongExtra("kexinId", 0);
        getIntent().getLongExtra("userID", 0);
        // hasRegist defaults to false when the intent carries no such extra.
        hasRegist = getIntent().getBooleanExtra("hasRegist", false);
        // The detected country supplies the phoneCode that buildResetJson parses into the
        // CountryCode field.
        userProfile = PhoneCallUtil.detectDefaultCountry(SetSuperPasswordActivity.this);

    }

    /**
     * One receiver is registered under two actions, the reset-super-password result and the
     * space-URL result.
     */
    public final void registerReceivers() {
        // set supperPassword command receiver
        registerReceiver(resetReceiver, new IntentFilter("ws.cysano.im.model.constant.RESET_SUPERPASSWORD"));
        // set SPACEUrl command receiver
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.SET_SPACEURL");
        registerReceiver(resetReceiver, filter);
    }

    public final void initViews() {
        // accountData must be assigned before the title branches below, because they read
        // accountData.isCallActive.
        accountData = AppState.getInstance(this);
        passwordEdit = (EditText) findViewById(R.id.set_super_password_edittext);
        confirmEdit = (EditText) findViewById(R.id.set_super_password_confirm_edit);
        nextStepButton = (TextView) findViewById(R.id.set_super_password_next_step);
        titleTextView = (TextView) findViewById(R.id.set_super_password_title_textview);
        nextStepButton.setOnClickListener(this);
        fromAction = getIntent().getStringExtra("from");

        // Exactly one title is set. "modifypwd" and "forgetpwd" each have their own text; any
        // other fromAction uses the set-password title. Each branch picks its rewrite variant by
        // useRewriteStrings; the forget and normal branches also pick it when a call is active.
        if ("modifypwd".equals(fromAction)) {
            if (SessionState.useRewriteStrings()) {
                titleTextView.setText(getString(R.string.rewrite_Key_5238_change_master_password));
            } else {
                titleTextView.setText(getString(R.string.Key_5238_change_master_password));
            }
        } else if ("forgetpwd".equals(fromAction)) { // 忘记密码
            if (SessionState.useRewriteStrings() || accountData.isCallActive) {
                titleTextView.setText(getString(R.string.rewrite_Key_5104_master_password_login_box_warning_2_link));
            } else {
                titleTextView.setText(getString(R.string.Key_5104_master_password_login_box_warning_2_link));
            }
            // Only the forget flow relabels the next-step button as submit, because that flow
            // sends the request directly instead of opening another screen.
            nextStepButton.setText(getString(R.string.Key_5218_submit));
        } else { // 正常流程
            if (!SessionState.useRewriteStrings() && !accountData.isCallActive) {
                titleTextView.setText(getString(R.string.Key_5155_set_master_password_1_title));
            } else {
                titleTextView.setText(getString(R.string.rewrite_Key_5155_set_master_password_1_title));
            }
        }
        // The loading dialog is created once per activity instance and reused; onClick shows it,
        // and onDestroy dismisses it if needed.
        loadingDialog = new LoadingDialog(SetSuperPasswordActivity.this);
        loadingDialog.setMessage(getString(R.string.loading));
    }

    /**
     * Builds the JSON payload for a reset: the accountName in plain text, its core-encrypted form
     * and MD5 digest, a language flag, the numeric phone country code and the core version.
     */
    public final String buildResetJson() {
        // Retrieve locale and other necessary data
        String region = getResources().getConfiguration().locale.getCountry();
        // phoneCode must be a decimal integer string. Parsing happens outside the try block, so a
        // bad value throws out of this method instead of returning null.
        int phoneCode = Integer.parseInt(userProfile.phoneCode);
        long clientVersion = clientInstance.GetClientCoreVersion();
        String email = accountData.accountName;

        // Encrypt email
        String encryptedEmail = clientInstance.Encrypt(email);
        // The encrypted account name is logged under this tag before the payload is built.
        String resetPasswordEmailTag = "resetsuperpassword---email";
        Logger.info(resetPasswordEmailTag, encryptedEmail);

        // Compute MD5 of email
        String emailMd5 = clientInstance.MD5Digest(email);

        // Determine language identifier
        int languageIdentifier = region.equalsIgnoreCase("CN") ? 1 : 0;

        // Any exception while filling the JSONObject makes the method return null instead of a
        // partial payload.
        try {
            JSONObject resetPasswordPayload = new JSONObject();

            // The encoded result is not used
            URLEncoder.encode(encryptedEmail, "utf-8");

            // Build JSON payload
            resetPasswordPayload.put("Email", email);
            // Country "CN" in any letter case yields Language 1, so locale country "cn" gives 1
            // and "US" gives 0. CountryCode is the parsed int, for example "86" becomes 86.
            resetPasswordPayload.put("EmailEncrypt", encryptedEmail);
            resetPasswordPayload.put("EmailMd5", emailMd5);
            resetPasswordPayload.put("Language", languageIdentifier);
            resetPasswordPayload.put("CountryCode", phoneCode);
            resetPasswordPayload.put("ClientVersion", clientVersion);

            String jsonStringTag = "JsonString :";
            Log.i(jsonStringTag, resetPasswordPayload.toString());

            return resetPasswordPayload.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    public final String buildSecureQAJson() {
        KexinApp application = (KexinApp) getApplication();
        String secureQAsJson;

        try {
            org.json.simple.JSONObject secureQA = new org.json.simple.JSONObject();
            // Builds one question/answer pair: "q" is the double MD5 of countryCode and "a" is the
            // double MD5 of zone. Both are hashed, so the raw values never enter the payload.
            secureQA.put("q", clientInstance.MD5Digest(clientInstance.MD5Digest(accountData.countryCode)));
            secureQA.put("a", clientInstance.MD5Digest(clientInstance.MD5Digest(accountData.zone)));

            // Build a JSON array holding the secure QA object
            List<org.json.simple.JSONObject> qaList = new ArrayList<org.json.simple.JSONObject>();
            qaList.add(secureQA);

            JSONArray jsonArray = new JSONArray();
            jsonArray.addAll(qaList);

            // Produces a one-element array shaped like [{"q":"…","a":"…"}]. The json-simple object
            // is map-backed, so the order of "q" and "a" inside it is not fixed.
            secureQAsJson = jsonArray.toString();
            return secureQAsJson;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 发送重置密码请求
     */
    public final void sendResetCommand() {

        // Builds the core reset command field by field. Location and the key material must be set
        // before the secureCookie is assembled, and the command is persisted through CookieStore
        // before it is handed to ResetSuperPassword.
        ResetSuperPasswordCmd resetSuperPasswordCmd = new ResetSuperPasswordCmd();
        // The same input is hashed three times for the token and twice for the local email value,
        // so the passwordToken always equals the MD5 of that email value.
        String passwordToken = this.clientInstance.MD5Digest(
                this.clientInstance.MD5Digest(
                        this.clientInstance.MD5Digest(this.accountData.email)));
        String email = this.clientInstance.MD5Digest(
                this.clientInstance.MD5Digest(this.accountData.email));
        String deviceId = this.clientInstance.GetDeviceID(null, 0);

        resetSuperPasswordCmd.deviceId = deviceId;
        // userId comes from accountData.lastSyncTime and is reused as the last argument of the
        // core call.
        resetSuperPasswordCmd.userId = this.accountData.lastSyncTime;
        resetSuperPasswordCmd.noCode = "0";

        // json, secureQAs and passwordToken are URL-encoded here. UTF-8 is a charset every Java
        // platform must support, so the catch is not expected to run, and the three fields are set
        // together.
        try {
            String json = URLEncoder.encode(buildResetJson(), "utf-8");
            String secureQAs = URLEncoder.encode(buildSecureQAJson(), "utf-8");
            String passwordToken0 = URLEncoder.encode(passwordToken, "utf-8");

            resetSuperPasswordCmd.secureQAs = secureQAs;
            resetSuperPasswordCmd.json = json;
            resetSuperPasswordCmd.passwordToken = passwordToken0;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //local ip address
        resetSuperPasswordCmd.clientIp = this.core.getSystemContext().getLocalIpAddress();

        // oldPasswordToken is the MD5 of accountData.region. The same region value is also passed
        // unhashed into the saved ResetPasswordCmd.
        resetSuperPasswordCmd.oldPasswordToken = this.clientInstance.MD5Digest(this.accountData.region);
        // These must be set before the key step below, because encryptKeysV2 builds clientKeyD
        // from resetCmd.latitude and resetCmd.longitude. For example, a latitude of 31.2 becomes
        // "31.2".
        resetSuperPasswordCmd.latitude = String.valueOf(this.latitude);
        resetSuperPasswordCmd.longitude = String.valueOf(this.longitude);
        resetSuperPasswordCmd.radius = 1;
        // brand is AES-PKCS7 encrypted with KexinApp.dataBlob and Base64-encoded with URL_SAFE and
        // NO_WRAP, so the value contains no '+', '/' or line breaks.
        resetSuperPasswordCmd.gpsHint =
                Base64.encodeToString((new AesCipher()).
                        encryptAesPkcs7(this.accountData.brand.getBytes(), KexinApp.dataBlob), Base64.URL_SAFE | Base64.NO_WRAP);

        // version2 re-encrypts the existing secret held in avatarBytes. version1 with a 3-element
        // phoneNumbers array generates fresh keys. version1 with a 6-element array first restores
        // the secret from the array and then re-encrypts it. Any other version or array length
        // does no key work.
        if ("version2".equals(this.accountData.cookieVersion)) {
            // 改密码版本为version2
            CryptoHelper cryptoHelper = new CryptoHelper();
            this.encryptKeysV2(this.accountData, resetSuperPasswordCmd, cryptoHelper);
        } else if ("version1".equals(this.accountData.cookieVersion)){
            CryptoHelper cryptoHelper = new CryptoHelper();
            String[] phoneNumberArr = this.accountData.phoneNumbers;
            if (phoneNumberArr != null && phoneNumberArr.length == 3) {
                // version1升级的
                this.generateAndSaveKeys(this.accountData, resetSuperPasswordCmd, cryptoHelper);
            } else if (phoneNumberArr != null && phoneNumberArr.length == 6){
                // restoreKeysFromArray must run first, because encryptKeysV2 encrypts the
                // avatarBytes it sets and salts with the userName it overwrites.
                this.restoreKeysFromArray(this.accountData, phoneNumberArr, cryptoHelper);
                this.encryptKeysV2(this.accountData, resetSuperPasswordCmd, cryptoHelper);
            }
        }

        // The cookie has seven dot-separated parts: version2, 200, the encrypted double-MD5 email,
        // algver1, userName, password key and location key. Base64 output never contains '.', so
        // splitting on dots recovers the fields as long as userName has no dot.
        String secureCookie = null;
        try {
            secureCookie = "version2" + ".200."
                    + Base64.encodeToString((new AesCipher()).
                    encryptAesPkcs7(email.getBytes(), KexinApp.dataBlob), Base64.URL_SAFE | Base64.NO_WRAP) + ".algver1."
                    + this.accountData.userName + "." + this.encryptedPasswordKey + "."
                    + this.encryptedLocationKey;
            resetSuperPasswordCmd.secureCookie = secureCookie;
            Logger.info("SetAccountPasswordActivity",
                    "forget superpassword reset new secureCookie created");
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.clientInstance.GetClientCoreVersion();
        Logger.info("reSetupSuperPassword", "deviceId=" + resetSuperPasswordCmd.deviceId
                + ", userId=" + resetSuperPasswordCmd.userId
                + ", json=" + resetSuperPasswordCmd.json
                + ", gpsHint=" + resetSuperPasswordCmd.gpsHint);
        // A snapshot of the command goes into ResetPasswordCmd. The email passed here is the
        // double-MD5 value, not the plain address.
        ResetPasswordCmd resetPasswordCmd = new ResetPasswordCmd(resetSuperPasswordCmd.userId,
                resetSuperPasswordCmd.json, resetSuperPasswordCmd.oldPasswordToken, resetSuperPasswordCmd.gpsHint,
                resetSuperPasswordCmd.secureCookie, resetSuperPasswordCmd.passwordToken,
                resetSuperPasswordCmd.secureQAs, resetSuperPasswordCmd.latitude, resetSuperPasswordCmd.longitude,
                this.accountData.region, email);
        // The new cookie is kept in accountData.nickname and saved through CookieStore before the
        // request is sent, so it is stored even if no response ever arrives.
        this.accountData.nickname = resetSuperPasswordCmd.secureCookie;
        CookieStore.save(this, "reSetSuperPasswordCmd", resetPasswordCmd);
        CookieStore.saveSecureCookie(this, resetSuperPasswordCmd.secureCookie);
        // The command goes to the client core with its userId repeated as the final argument.
        this.clientInstance.ResetSuperPassword(0L, 9, resetSuperPasswordCmd, resetSuperPasswordCmd.userId);
    }


    public final void sendRewriteResetCommand() {

        // Follows the same steps as sendResetCommand but does not set latitude, longitude, radius
        // or gpsHint. The cookie is built differently, and the command goes out as a query string
        // through CommonRestCall instead of ResetSuperPassword.
        ResetSuperPasswordCmd resetSuperPasswordCmd = new ResetSuperPasswordCmd();
        String passwordToken = this.clientInstance.MD5Digest(
                this.clientInstance.MD5Digest(
                        this.clientInstance.MD5Digest(this.accountData.email)));
        String email = this.clientInstance.MD5Digest(
                this.clientInstance.MD5Digest(this.accountData.email));

        String deviceId = this.clientInstance.GetDeviceID(null, 0);

        resetSuperPasswordCmd.deviceId = deviceId;
        resetSuperPasswordCmd.userId = this.accountData.lastSyncTime;
        resetSuperPasswordCmd.noCode = "0";

        try {
            String json = URLEncoder.encode(buildResetJson(), "utf-8");
            String secureQAs = URLEncoder.encode(buildSecureQAJson(), "utf-8");
            String passwordToken0 = URLEncoder.encode(passwordToken, "utf-8");

            resetSuperPasswordCmd.secureQAs = secureQAs;
            resetSuperPasswordCmd.json = json;
            resetSuperPasswordCmd.passwordToken = passwordToken0;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //local ip address
        resetSuperPasswordCmd.clientIp = this.core.getSystemContext().getLocalIpAddress();

        resetSuperPasswordCmd.oldPasswordToken = this.clientInstance.MD5Digest(this.accountData.region);

        // Key handling matches sendResetCommand. encryptKeysV2 here reads the latitude and
        // longitude the command already holds, because this method never assigns them.
        if ("version2".equals(this.accountData.cookieVersion)) {
            // 改密码版本为version2
            CryptoHelper cryptoHelper = new CryptoHelper();
            this.encryptKeysV2(this.accountData, resetSuperPasswordCmd, cryptoHelper);
        } else if ("version1".equals(this.accountData.cookieVersion)){
            CryptoHelper cryptoHelper = new CryptoHelper();
            String[] phoneNumberArr = this.accountData.phoneNumbers;
            if (phoneNumberArr != null && phoneNumberArr.length == 3) {
                // version1升级的
                this.generateAndSaveKeys(this.accountData, resetSuperPasswordCmd, cryptoHelper);
            } else if (phoneNumberArr != null && phoneNumberArr.length == 6){
                this.restoreKeysFromArray(this.accountData, phoneNumberArr, cryptoHelper);
                this.encryptKeysV2(this.accountData, resetSuperPasswordCmd, cryptoHelper);
            }
        }

        String secureCookie = null;
        try {
            // The REST cookie has six dot-separated parts: version2, 100, the encrypted double-MD5
            // email, algver1, userName and the password key only. Any location key computed above
            // is left out of this cookie.
            secureCookie = "version2" + ".100."
                    + Base64.encodeToString((new AesCipher()).
                    encryptAesPkcs7(email.getBytes(), KexinApp.dataBlob), Base64.URL_SAFE | Base64.NO_WRAP) + ".algver1."
                    + this.accountData.userName + "." + this.encryptedPasswordKey;
            resetSuperPasswordCmd.secureCookie = secureCookie;
            Logger.info("SetAccountPasswordActivity",
                    "forget resetSupperPasswordRewrite reset new secureCookie created");
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.clientInstance.GetClientCoreVersion();
        Logger.info("reSetupSuperPassword", "resetSupperPasswordRewrite deviceId=" + resetSuperPasswordCmd.deviceId
                + ", userId=" + resetSuperPasswordCmd.userId
                + ", json=" + resetSuperPasswordCmd.json
                + ", gpsHint=" + resetSuperPasswordCmd.gpsHint);
        ResetPasswordCmd resetPasswordCmd = new ResetPasswordCmd(resetSuperPasswordCmd.userId,
                resetSuperPasswordCmd.json, resetSuperPasswordCmd.oldPasswordToken, resetSuperPasswordCmd.gpsHint,
                resetSuperPasswordCmd.secureCookie, resetSuperPasswordCmd.passwordToken,
                resetSuperPasswordCmd.secureQAs, resetSuperPasswordCmd.latitude, resetSuperPasswordCmd.longitude,
                this.accountData.region, email);
        this.accountData.nickname = resetSuperPasswordCmd.secureCookie;
        CookieStore.save(this, "reSetSuperPasswordCmd", resetPasswordCmd);
        CookieStore.saveSecureCookie(this, resetSuperPasswordCmd.secureCookie);

        // The query string carries deviceId, userId, noCode, json, clientIp, oldPasswordToken,
        // secureCookie, passwordToken, secureQAs and apiVersion. The location fields and gpsHint
        // are not part of it.
        String cmdString = this.buildQueryString(resetSuperPasswordCmd);
        // Sent under the "forgetPassword" name with userId as the final argument.
        this.clientInstance.CommonRestCall(0L, 31, cmdString, "forgetPassword", resetSuperPasswordCmd.userId);
    }

    /**
     * Informs the user that the entered password was refused. It is shown from onClick when the
     * password matches a decoy profile.
     */
    public final void showInvalidPasswordDialog() {
        int infoTitle = R.string.info;
        int passwordIsNotValidMsg = R.string.Key_5250_Invalid_password;

        CustomDialog customDialog = new CustomDialog(SetSuperPasswordActivity.this);
        customDialog.setTitle(infoTitle);
        customDialog.showMessageResource(passwordIsNotValidMsg);
        customDialog.showSingleButton(R.string.ok, new DialogDismissListener(SetSuperPasswordActivity.this, customDialog));
        customDialog.show();
    }

    // 获取space
    public static void prepareSpaceUrlFrom(SetSuperPasswordActivity activity, Context context) {
        // Static bridge so code holding only an activity reference can start prepareSpaceUrl.
        activity.prepareSpaceUrl(context);
    }

    public void handleErrorCode(int errorCode) {
        if (errorCode == blockedCode) {
            ToastUtil.showToast(this, "supperpassword change blocked");
        }
    }

    public final boolean isDecoyAccount(String inputPassword) {
        AccountLookup lookupHelper = new AccountLookup();
        // The lookup is keyed by the entered password. A null result or any url other than "decoy"
        // returns false, so unknown passwords are allowed through.
        ProfileRecord accountInfo = lookupHelper.findProfile(inputPassword);
        return accountInfo != null && "decoy".equals(accountInfo.url);
    }

    /**
     * 升级版本 version2
     */
    public final void encryptKeysV2(AppState accountData, ResetSuperPasswordCmd resetCmd, CryptoHelper cryptoHelper) {
        // Derives two 256-bit keys and encrypts the stored secret in avatarBytes with each one.
        // The first key comes from the double-MD5 of accountData.email, salted with userName plus
        // clientKeyA and portA.
        String deviceId = this.clientInstance.MD5Digest(this.clientInstance.MD5Digest(accountData.email));
        String userNameA = accountData.userName;

        // Encrypt the stored key with the password-derived key
        byte[] cs1Key = cryptoHelper.deriveKey(deviceId, (userNameA + accountData.clientKeyA).getBytes(),
                accountData.portA, 256);
        // avatarBytes must already hold the secret, either as stored or as set by
        // restoreKeysFromArray. The same plaintext is encrypted under both derived keys.
        byte[] avatar = accountData.avatarBytes;
        AesCipher aesCipher = new AesCipher();
        byte[] cs1Ciphertext = aesCipher.encryptAesPkcs7(avatar, cs1Key);
        this.encryptedPasswordKey = Base64.encodeToString(cs1Ciphertext, Base64.URL_SAFE | Base64.NO_WRAP);

        // Encrypt the stored key with the location-derived key
        accountData.clientKeyD = accountData.accountName + "_" + resetCmd.latitude + "_" + resetCmd.longitude + "_"
                + accountData.countryCode + "_" + accountData.zone;
        // clientKeyD is the raw string accountName_latitude_longitude_countryCode_zone, for
        // example "name_31.2_121.5_X_Y", salted with userName plus clientKeyB and portB. Unlike
        // generateAndSaveKeys, it is not MD5-hashed and takes its coordinates from the command.
        byte[] cs2Key = cryptoHelper.deriveKey(accountData.clientKeyD, (accountData.userName + accountData.clientKeyB).getBytes(), accountData.portB, 256);
        byte[] cs2Ciphertext = aesCipher.encryptAesPkcs7(avatar, cs2Key);
        this.encryptedLocationKey = Base64.encodeToString(cs2Ciphertext, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public final String buildQueryString(ResetSuperPasswordCmd cmd) {
        StringBuilder queryBuilder = new StringBuilder();

        // Values are appended without further encoding. json, secureQAs and passwordToken were
        // already URL-encoded by the sender, while the other values go in as they are.
        queryBuilder.append("&deviceId=").append(cmd.deviceId)
                .append("&userId=").append(cmd.userId)
                .append("&noCode=").append(cmd.noCode)
                .append("&json=").append(cmd.json)
                .append("&clientIp=").append(cmd.clientIp)
                .append("&oldPasswordToken=").append(cmd.oldPasswordToken)
                .append("&secureCookie=").append(cmd.secureCookie)
                .append("&passwordToken=").append(cmd.passwordToken)
                .append("&secureQAs=").append(cmd.secureQAs)
                .append("&apiVersion=1");

        // The result starts with '&', for example "&deviceId=D&userId=5&noCode=0…&apiVersion=1".
        return queryBuilder.toString();
    }

    /**
     * Validates both password inputs.
     * <p>
     * If both the password and the confirm password are empty, an error dialog is shown and false is returned.
     * If the password does not meet validity rules, a format warning is shown and both fields are cleared.
     * If the passwords do not match, an error dialog is shown.
     *
     * @param password        The first password entry.
     * @param confirmPassword The confirmation password entry.
     * @return true if both passwords are valid and match; false otherwise.
     */
    public final boolean validatePasswords(String password, String confirmPassword) {
        // Check if both password and confirm password are empty
        if (DateTextUtil.isEmpty(password) && DateTextUtil.isEmpty(confirmPassword)) {
            // This dialog appears only when both fields are empty. Input such as "abc" with an
            // empty confirmation falls through to the format check instead.
            CustomDialog customDialog = new CustomDialog(SetSuperPasswordActivity.this);
            customDialog.setTitle(R.string.warning);
            customDialog.showMessageResource(R.string.please_enter_the_new_password);
            customDialog.showSingleButton(R.string.ok, null);
            customDialog.show();
            return false;
        }

        // Validate the provided password format
        if (!DateTextUtil.isValidPassword(password)) {
            // The format check runs before the match check, so a badly formed password is reported
            // and both fields are cleared even when the two entries match.
            CustomDialog customDialog = new CustomDialog(SetSuperPasswordActivity.this);
            customDialog.setTitle(R.string.Key_5156_set_master_password_1_warning_1_title);
            customDialog.showMessageResource(R.string.Key_5157_set_master_password_1_warning_1_content);
            customDialog.showSingleButton(R.string.ok, new SuperPasswordFocusListener(SetSuperPasswordActivity.this));
            customDialog.show();
            // Clear the entered text fields
            confirmEdit.setText("");
            passwordEdit.setText("");
            return false;
        }

        // Check if the passwords match
        if (!password.equals(confirmPassword)) {
            // Reached only when the first password is well formed, so a mismatch is reported only
            // after the format has passed.
            CustomDialog customDialog = new CustomDialog(SetSuperPasswordActivity.this);
            customDialog.setTitle(R.string.warning);
            customDialog.showMessageResource(R.string.password_not_match);
            customDialog.showSingleButton(R.string.ok, new ClearSuperPasswordClickListener(SetSuperPasswordActivity.this));
            customDialog.show();
            return false;
        }

        return true;
    }

    /**
     * 获取 spaceUrl
     */
    public final void prepareSpaceUrl(Context mContext) {
        // The space URL is read through the application context, and when it is empty the S3
        // storage instance is asked to create one for accountName.
        String spaceUrl = SettingDatabase.getSetting(SettingKeys.spaceUrl, getApplicationContext());
        // 创建空间
        if (DateTextUtil.isEmpty(spaceUrl)) {
            spaceUrl = Jucore.getInstance().getS3StorageInstance().CreateStorageSpaceRootUrl(accountData.accountName);
        }

        // 保存spaceUrl
        if (!DateTextUtil.isEmpty(spaceUrl)) {
            // The URL is saved through the passed context. The hashed AppState.deviceName and
            // MD5(accountName) are then handed to a new background thread for the cloud key
            // upload.
            SettingDatabase.saveSetting(SettingKeys.spaceUrl, spaceUrl, mContext);

            IClientInstance iClientInstance = this.clientInstance;
            // Three MD5 rounds are applied to the password stored in onClick, then the result is
            // URL-encoded before the upload thread receives it.
            String hashedEmailMd5 = iClientInstance.MD5Digest(iClientInstance.MD5Digest(iClientInstance.MD5Digest(AppState.deviceName)));
            String userId = this.clientInstance.MD5Digest(accountData.accountName);

            try {
                hashedEmailMd5 = URLEncoder.encode(hashedEmailMd5, "utf-8");
                new Thread(new CloudKeyUploadRunnable(SetSuperPasswordActivity.this, userId, hashedEmailMd5)).start();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // With no space URL, behaviour depends on keysSaved: if keys were written, the
            // confirm-email screen opens with request code 2; if not, a toast reports the failure.
            if (keysSaved) {
                Intent intent = new Intent();
                intent.setClass(SetSuperPasswordActivity.this, ModifySuperPasswordConfirmEmailActivity.class);
                startActivityForResult(intent, 2);

                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showToast(getApplicationContext(), "获取 spaceUrl失败");
            }
        }
    }


    public final void restoreKeysFromArray(AppState accountData, String[] phoneNumbers, CryptoHelper cryptoHelper) {
        // Retrieve the username from phoneNumbers
        String username = phoneNumbers[ActivityContextHolder.userNameIndex];
        // userName is overwritten before the key derivation, so the salt uses the restored name,
        // and so does the later encryptKeysV2 call.
        accountData.userName = username;

        // This key is derived from accountData.region with the userName plus clientKeyA salt and
        // portA, which differs from the double-MD5 email that encryptKeysV2 uses.
        String modelId = accountData.region;
        String userNameB = accountData.userName;
        String clientKeyA = accountData.clientKeyA;
        int portA = accountData.portA;

        // Derive the decryption key
        byte[] derivedKey = cryptoHelper.deriveKey(modelId,
                (userNameB + clientKeyA).getBytes(),
                portA,
                256);

        // Decode the stored encrypted key
        byte[] encryptedSecret = Base64.decode(phoneNumbers[ActivityContextHolder.encryptedKeyIndex], Base64.URL_SAFE | Base64.NO_WRAP);
        AesCipher aesCipher = new AesCipher();
        // The decrypted secret is stored in avatarBytes, where encryptKeysV2 picks it up for
        // re-encryption.
        byte[] decryptedSecret = aesCipher.decryptAesPkcs7(encryptedSecret, derivedKey);
        accountData.avatarBytes = decryptedSecret;
    }

    public final void generateAndSaveKeys(AppState accountData, ResetSuperPasswordCmd resetCmd, CryptoHelper cryptographyHelper) {
        // Create a key manager instance and generate a new AES key
        AESKeyManager aesUtil = new AESKeyManager();
        // A fresh 16-byte AES key becomes the secret that the password-derived key and the
        // location-derived key both encrypt.
        byte[] aesKey = aesUtil.generateAes128Key();

        // Generate a random 16-character user name
        String username = DateTextUtil.randomAlphanumeric(16);
        // A new random 16-character alphanumeric userName replaces the old one. It has no dots, so
        // the dot-separated cookie still splits cleanly.
        accountData.userName = username;

        // Build information for password key encryption
        String encodedModel = this.clientInstance.MD5Digest(
                this.clientInstance.MD5Digest(accountData.email)
        );
        // The password-side key uses the same double-MD5 email input as encryptKeysV2, salted with
        // the new userName plus clientKeyA and portA.
        String saltForPass = username + accountData.clientKeyA;
        byte[] derivedKeyForPass = cryptographyHelper.deriveKey(
                encodedModel,
                saltForPass.getBytes(),
                accountData.portA,
                256
        );
        AesCipher aesCipher = new AesCipher();
        byte[] passwordKeyEncrypted = aesCipher.encryptAesPkcs7(aesKey, derivedKeyForPass);
        this.encryptedPasswordKey = Base64.encodeToString(passwordKeyEncrypted, Base64.URL_SAFE | Base64.NO_WRAP);

        // Build information for location key encryption
        String clientKeyD = accountData.accountName + "_"
                + accountData.latitude + "_" + accountData.longitude + "_"
                + accountData.countryCode + "_" + accountData.zone;
        // Here the joined location string is MD5-hashed before use, and the coordinates come from
        // accountData rather than the command.
        accountData.clientKeyD = this.clientInstance.MD5Digest(clientKeyD);

        String saltForLocation = username + accountData.clientKeyB;
        byte[] derivedKeyForLocation = cryptographyHelper.deriveKey(
                accountData.clientKeyD,
                saltForLocation.getBytes(),
                accountData.portB,
                256
        );
        byte[] locationKeyEncrypted = aesCipher.encryptAesPkcs7(aesKey, derivedKeyForLocation);
        this.encryptedLocationKey = Base64.encodeToString(locationKeyEncrypted, Base64.URL_SAFE | Base64.NO_WRAP);

        // Generate a second key for file encryption and store it
        byte[] fileAesKey = aesUtil.generateAes256Key();
        // The 16-byte AES key encodes to 24 standard Base64 characters (16 bytes, six 3-byte
        // groups, ending in "=="). That text, salted with userName plus clientKeyC and portC,
        // derives the key that wraps the new 256-bit file key.
        String encodedAesKey = Base64.encodeToString(aesKey, Base64.NO_WRAP);
        String saltForFile = username + accountData.clientKeyC;
        byte[] derivedKeyForFile = cryptographyHelper.deriveKey(
                encodedAesKey,
                saltForFile.getBytes(),
                accountData.portC,
                256
        );
        // The file key is encrypted with encryptAesDefault rather than the PKCS7 variant and
        // stored as standard, not URL-safe, Base64.
        byte[] fileKeyEncrypted = aesCipher.encryptAesDefault(fileAesKey, derivedKeyForFile);
        String fileKeyBase64 = Base64.encodeToString(fileKeyEncrypted, Base64.NO_WRAP);

        // Save the encrypted key into a file using a file writer helper
        KeyFileWriter fileWriter = new KeyFileWriter();
        try {
            String keyFilePath = AppPaths.keyFileDir;
            fileWriter.write(keyFilePath, "keys.txt", fileKeyBase64);
            // keysSaved is set only when the write completes. An IOException leaves it false, so
            // prepareSpaceUrl later shows the failure toast instead of opening the confirm-email
            // screen.
            this.keysSaved = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
