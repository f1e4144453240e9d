/*
 * Runs the email-confirmation step for setting up or resetting a super password. A confirm button
 * asks the core client whether the email is confirmed or the password is set up, and a resend
 * button restarts a shared countdown and sends the setup or reset command again. Commands are sent
 * through the core client instance with numeric request codes. Commands built on earlier screens
 * are read from CookieStore under "setSuperPasswordCmd" or "reSetSuperPasswordCmd", and the
 * forget-password path rebuilds and saves the second one. onResume must run before any click,
 * because it fills core, clientInstance, accountInfo and the timer; onPause unregisters the
 * receiver that onResume registers.
 */
package ws.cysano.im.ui.my_account;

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
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.analytics.GaReporter;
import app.core.ActivityStack;
import app.core.AppState;
import app.profile.CommandInfo;
import app.profile.ResetPasswordCmd;
import app.model.net.ActivityContextHolder;
import app.model.net.AppPaths;
import k.a.a.h.crypto.AesCipher;
import k.a.a.h.crypto.AesKeyCipher;
import app.crypto.AESKeyManager;
import app.core.callback.CryptoHelper;
import app.im.lib.core.session.SessionHelper;
import app.core.session.SessionState;
import app.im.lib.core.state.SessionCleaner;
import k.a.a.h.timer.AccountTimer;
import app.telvivex.db.AccountApi;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.account.listeners.BindEmailReceiver;
import app.account.listeners.EmailReceiveHandler;
import app.util.device.KeyFileWriter;
import app.ui.dialog2.CustomDialog;
import app.syvevia.ui.SyveViaUtils;
import app.util.ClickGuard;
import app.util.CookieStore;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.util.ToastUtil;

import org.json.JSONObject;
import org.json.simple.JSONArray;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ResetSuperPasswordCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SetupSuperPasswordCmd;
import ws.cysano.im.service.GenericService;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.login_registe.SignInActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class EmailReceiveActivity extends BaseActivity implements View.OnClickListener {
  public LoadingDialog loadingDialog = null;
  /**
   * Codes matched by showErrorDialog: 2 shows the connection dialog, 4 a toast, and 5 the
   * email-not-confirmed dialog.
   */
  private static final short ERROR_CONNECTION = 2;
  private static final short ERROR_CHANGE_PASSWORD = 4;
  private static final short ERROR_EMAIL_NOT_CONFIRMED = 5;
  public final int modeCode = 4;
  public TextView resendTimeView;
  public Button resendButton;
  /**
   * Read from the "from" extra; the value "ModifySuperPasswordConfirmEmailActivity" selects the
   * reset flow, and any other value selects the setup flow.
   */
  public String fromSource;
  public boolean exitOnFinish;
  public Jucore core;
  public AppState accountInfo;
  public boolean confirmClicked = false;
  public IClientInstance clientInstance;
  /**
   * Singleton taken from AccountTimer in onResume; its handler is switched between responseHandler
   * and null as the activity resumes and pauses.
   */
  public AccountTimer resendTimer;
  public Handler responseHandler = new EmailReceiveHandler(this);
  /**
   * Read from the linkEmailKey setting and passed to SessionHelper.resolveSession when an active
   * session resends in the setup flow.
   */
  public String deviceKey;
  /**
   * Filled by encryptResetFields or generateKeysAndSave; encryptedEmailKey becomes the last
   * dot-separated segment of secureCookie, and null here makes sendForgetPasswordRequest stop
   * early.
   */
  public String encryptedEmailKey, encryptedQaKey;
  /**
   * Built around this activity and registered for three result actions in registerResultReceiver.
   */
  public BroadcastReceiver resultReceiver = new BindEmailReceiver(this);

  public static TextView getResendTimeView(EmailReceiveActivity activity) {
    return activity.resendTimeView;
  }

  public static Button getResendButton(EmailReceiveActivity activity) {
    return activity.resendButton;
  }

  public static LoadingDialog getLoadingDialog(EmailReceiveActivity activity) {
    return activity.loadingDialog;
  }

  public static AccountTimer getResendTimer(EmailReceiveActivity activity) {
    return activity.resendTimer;
  }

  public static String getDeviceKey(EmailReceiveActivity activity) {
    return activity.deviceKey;
  }

  public static boolean isExitOnFinish(EmailReceiveActivity activity) {
    return activity.exitOnFinish;
  }

  public static boolean isConfirmClicked(EmailReceiveActivity activity) {
    return activity.confirmClicked;
  }

  /**
   * Returns the value it stores, so a caller can set the flag and test it in one expression.
   */
  public static boolean setConfirmClicked(EmailReceiveActivity activity, boolean confirmClicked) {
    activity.confirmClicked = confirmClicked;
    return confirmClicked;
  }

  /**
   * Codes other than 2, 4 and 5 fall through showErrorDialog's switch and show nothing.
   */
  public static void showDialogForCode(EmailReceiveActivity activity, int codeCode) {
    activity.showErrorDialog(codeCode);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A window feature has to be requested before setContentView adds content; Android throws if
    // the order is reversed.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.email_receive);

    findViews();
  }

  public final void findViews() {
    resendTimeView = findViewById(R.id.account_resend_email_time_tv);
    resendButton = findViewById(R.id.account_resend_email_btn);
  }

  @Override
  public void onDestroy() {
    // The dialog is dismissed before the activity is destroyed, so its window is not left attached
    // to a dead activity.
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Detaching the handler stops timer ticks from touching this paused activity's views. The
    // receiver is unregistered here because initFromIntent registers it again on every resume.
    resendTimer.setHandler(null);

    unregisterReceiver(resultReceiver);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so the extras, singletons and receiver registration are all refreshed
    // each time.
    initFromIntent();
    resendTimer = AccountTimer.getInstance();
    resendTimer.setHandler(responseHandler);
    // AccountTimer.running is a static flag shared with other screens. With 30 seconds left, the
    // button stays disabled, is dimmed to alpha 100 of 255, and the label shows 30. At 0 or less,
    // the label is hidden and the button is enabled again.
    if (AccountTimer.running) {
      int counter = resendTimer.getRemaining();
      if (counter <= 0) {
        resendTimeView.setVisibility(View.INVISIBLE);
        resendButton.setEnabled(true);
      } else {
        resendButton.setEnabled(false);
        resendButton.getBackground().setAlpha(100);
        String resendTime = String.valueOf(counter);
        resendTimeView.setText(getString(R.string.Key_5135_set_email_cannot_receive_time, resendTime));
      }
    } else {
      resendTimeView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onClick(View v) {
    // Clicks that come too soon after the last one are dropped, so commands are not sent twice.
    if (ClickGuard.isFastClick()) {
      return;
    }
    switch (v.getId()) {
      case R.id.email_receive_back_btn:
        finish();
        break;
      case R.id.account_confirm_email_btn:
        confirmClicked = true;
        // The reset flow checks only whether the email is confirmed. The setup flow shows the
        // loading dialog and asks whether the super password is set up.
        if ("ModifySuperPasswordConfirmEmailActivity".equals(fromSource)) {
          checkEmailConfirmed();
        } else {
          loadingDialog.show();
          checkSuperPasswordSetup();
        }
        break;
      case R.id.account_resend_email_btn:
        resendButton.setEnabled(false);
        resendButton.getBackground().setAlpha(100);
        resendTimeView.setVisibility(View.VISIBLE);
        // The countdown is started only when it is not already running, so repeated resends do not
        // reset it.
        if (!AccountTimer.running) {
          resendTimer.start();
          AccountTimer.running = true;
        }
        if ("ModifySuperPasswordConfirmEmailActivity".equals(fromSource)) {
          // Reset flow: with an active session or a call in progress, the full forget-password
          // request is rebuilt; otherwise the stored reset command is sent again.
          if (SessionState.isActive() || accountInfo.isCallActive) {
            sendForgetPasswordRequest();
          } else {
            sendResetSuperPassword();
          }
        } else {
          // Setup flow: an active session is handed to SessionHelper with deviceKey; otherwise the
          // stored setup command is sent again.
          if (SessionState.isActive()) {
            SessionHelper.resolveSession(clientInstance, core, this, deviceKey);
          } else {
            sendSetupSuperPassword();
          }
        }
        break;
    }
  }

  /**
   * Rebuilds the setup command from the CommandInfo stored under "setSuperPasswordCmd". Device ID,
   * user ID and login token come from the live client instance, and the remaining fields come from
   * the stored object. If nothing is stored, it only logs and returns.
   */
  public final void sendSetupSuperPassword() {
    SetupSuperPasswordCmd cmd = new SetupSuperPasswordCmd();

    CommandInfo commandInfo = (CommandInfo) CookieStore.loadObject(this, "setSuperPasswordCmd");
    if (commandInfo == null) {
      Logger.error("EmailReceiveActivity", "Deserialization setupSaveCmd error");
      return;
    }
    cmd.deviceId = clientInstance.CopyDeviceID();
    cmd.userId = clientInstance.GetUserID();
    cmd.token = clientInstance.GetLoginToken();
    cmd.noCode = "0";
    cmd.json = commandInfo.json;
    cmd.latitude = commandInfo.latitude;
    cmd.longitude = commandInfo.longitude;
    cmd.radius = 1;
    cmd.gpsHint = commandInfo.gpsHint;
    cmd.clientIP = core.getSystemContext().getLocalIpAddress();

    try {
      cmd.secureCookie = commandInfo.secureCookie;
    } catch (Exception e) {
      e.printStackTrace();
    }

    cmd.passwordToken = commandInfo.passwordToken;
    cmd.secureQAs = commandInfo.secureQAs;
    clientInstance.SetupSuperPassword(0L, 4, cmd, 0L);
  }

  /**
   * Sends only the identity fields with request code 6; the outcome does not come back through
   * this method.
   */
  public final void checkSuperPasswordSetup() {
    String deviceId = clientInstance.CopyDeviceID();
    long userId = clientInstance.GetUserID();
    String token = clientInstance.GetLoginToken();
    clientInstance.CheckSuperPasswordSetup(0L, 6, token, deviceId, userId);
  }

  /**
   * Uses the user ID from the stored reset command, or AppState's lastSyncTime when none is
   * stored, and sends it with request code 12.
   */
  public final void checkEmailConfirmed() {
    String deviceId = clientInstance.CopyDeviceID();
    ResetPasswordCmd resetSuperPasswordCmd = (ResetPasswordCmd) CookieStore.loadObject(this,
        "reSetSuperPasswordCmd");
    long userId = resetSuperPasswordCmd != null ? resetSuperPasswordCmd.userId :
        AppState.getInstance().lastSyncTime;
    clientInstance.checkEmailConfirmed(0L, 12, deviceId, userId);
  }

  /**
   * Builds a reset command from AppState and prepares key material according to cookieVersion. It
   * then assembles secureCookie and saves a ResetPasswordCmd under "reSetSuperPasswordCmd" for
   * sendResetSuperPassword, submitProtectedPassword and finishSetupWithPassword. Finally it sends
   * the parameters as a "forgetPassword" REST call with code 31.
   */
  public final void sendForgetPasswordRequest() {
    ResetSuperPasswordCmd cmd = new ResetSuperPasswordCmd();

    // The triple MD5 of the email becomes the password token. The double MD5 is encrypted into the
    // cookie and saved as doubleMd5Password.
    String tripleEncryptPass = clientInstance.MD5Digest(clientInstance.MD5Digest(clientInstance
        .MD5Digest(accountInfo.email)));
    String doubleMd5Pwd = clientInstance.MD5Digest(clientInstance.MD5Digest(accountInfo.email));
    cmd.deviceId = clientInstance.GetDeviceID(null, 0);
    cmd.userId = accountInfo.lastSyncTime;
    cmd.noCode = "0";
    String jsonString = buildEmailJson();

    String secureQAsJson = buildSecurityQuestionsJson();
    // These values are URL-encoded because buildResetParams joins them raw into a query string. If
    // encoding throws, json, secureQAs and passwordToken stay unset.
    try {
      jsonString = URLEncoder.encode(jsonString, "utf-8");

      secureQAsJson = URLEncoder.encode(secureQAsJson, "utf-8");

      String passwordToken = URLEncoder.encode(tripleEncryptPass, "utf-8");

      cmd.secureQAs = secureQAsJson;
      cmd.json = jsonString;
      cmd.passwordToken = passwordToken;
    } catch (UnsupportedEncodingException e1) {
      e1.printStackTrace();
    }
    cmd.clientIp = core.getSystemContext().getLocalIpAddress();
    cmd.oldPasswordToken = clientInstance.MD5Digest(accountInfo.region);
    // With "version2", the existing avatarBytes are wrapped again. With "version1" and 3 phone
    // entries, new keys are generated and written to a file, and the method stops if writing
    // failed. With 6 entries, avatarBytes are first recovered from the parts and then wrapped as
    // in version2. In any other case, encryptedEmailKey keeps whatever value it already holds.
    if ("version2".equals(accountInfo.cookieVersion)) {
      CryptoHelper ch = new CryptoHelper();
      encryptResetFields(accountInfo, cmd, ch);
    } else if ("version1".equals(accountInfo.cookieVersion)) {
      CryptoHelper ch = new CryptoHelper();
      if (accountInfo.phoneNumbers != null && accountInfo.phoneNumbers.length == 3) {
        generateKeysAndSave(accountInfo, cmd, ch);
        if (encryptedEmailKey == null) {
          return;
        }
      } else if (accountInfo.phoneNumbers != null && accountInfo.phoneNumbers.length == 6) {
        restoreKeysFromParts(accountInfo, accountInfo.phoneNumbers, ch);
        encryptResetFields(accountInfo, cmd, ch);
      }
    }

    // The cookie has the form version2.100.<cipher>.algver1.<userName>.<encryptedEmailKey>.
    // URL-safe Base64 never produces '.', so the dots split the fields without ambiguity. If
    // encryption throws, secureCookie stays unset.
    try {
      String encString = Base64.encodeToString(new AesCipher().encryptAesPkcs7(doubleMd5Pwd.getBytes(),
          KexinApp.dataBlob), Base64.URL_SAFE | Base64.NO_WRAP);
      cmd.secureCookie = "version2.100." + encString + ".algver1." + accountInfo.userName + "." + encryptedEmailKey;
      Logger.info("EmailReceiveActivity", "forget resetSupperPasswordRewrite reset new secureCookie");
    } catch (Exception e) {
      e.printStackTrace();
    }
    clientInstance.GetClientCoreVersion();

    Logger.info("reSetupSuperPassword"
            , "resetSupperPasswordRewrite deviceId=" + cmd.deviceId + ", userId=" + cmd.userId
                    + ", json=" + cmd.json + ", gpsHint=" + cmd.gpsHint
    );
    accountInfo.nickname = cmd.secureCookie;
    ResetPasswordCmd resetCmd = new ResetPasswordCmd(
        cmd.userId,
        cmd.json,
        cmd.oldPasswordToken,
        cmd.gpsHint,
        accountInfo.nickname,
        cmd.passwordToken,
        cmd.secureQAs,
        cmd.latitude,
        cmd.longitude,
        accountInfo.region,
        doubleMd5Pwd
    );

    // Saved before the network call so that a resend and the finishing step can read the same
    // command back, including its region and doubleMd5Pwd.
    CookieStore.saveObject(this, "reSetSuperPasswordCmd", resetCmd);
    CookieStore.saveCookie(this, cmd.secureCookie);
    String params = buildResetParams(cmd);
    clientInstance.CommonRestCall(0L, 31,
        params, "forgetPassword", cmd.userId);

  }

  /**
   * Replays the command saved by sendForgetPasswordRequest with a fresh device ID and local IP,
   * using request code 9. If nothing is stored, it only logs and returns.
   */
  public final void sendResetSuperPassword() {
    ResetSuperPasswordCmd resetSuperPasswordCmd = new ResetSuperPasswordCmd();
    ResetPasswordCmd resetCmd = (ResetPasswordCmd) CookieStore.loadObject(this, "reSetSuperPasswordCmd");
    if (resetCmd == null) {
      Logger.error("EmailReceiveActivity", "Deserialization ReSetSuperPwdCmd error");
      return;
    }

    resetSuperPasswordCmd.deviceId = clientInstance.CopyDeviceID();
    resetSuperPasswordCmd.userId = resetCmd.userId;
    resetSuperPasswordCmd.noCode = "0";
    resetSuperPasswordCmd.json = resetCmd.json;
    resetSuperPasswordCmd.clientIp = core.getSystemContext().getLocalIpAddress();
    resetSuperPasswordCmd.oldPasswordToken = resetCmd.oldPasswordToken;
    resetSuperPasswordCmd.latitude = resetCmd.latitude;
    resetSuperPasswordCmd.longitude = resetCmd.longitude;
    resetSuperPasswordCmd.radius = 1;
    resetSuperPasswordCmd.gpsHint = resetCmd.gpsHint;

    try {
      resetSuperPasswordCmd.secureCookie = resetCmd.secureCookie;
    } catch (Exception e) {
      e.printStackTrace();
    }
    resetSuperPasswordCmd.passwordToken = resetCmd.passwordToken;
    resetSuperPasswordCmd.secureQAs = resetCmd.secureQAs;

    clientInstance.ResetSuperPassword(0L, 9,
        resetSuperPasswordCmd, 0L);
  }

  /**
   * Encrypts the saved doubleMd5Password with a key derived from the current user ID and stores it
   * against the current user's record. finishSetupWithPassword calls this only when no password is
   * stored, there is no network, and isEnabledDefault is set.
   */
  public void submitProtectedPassword() {
    ResetPasswordCmd resetCmd = (ResetPasswordCmd) CookieStore.loadObject(this, "reSetSuperPasswordCmd");
    if (resetCmd == null) {
      Logger.error("EmailReceiveActivity", "Deserialization ReSetSuperPwdCmd error");
      return;
    }
    AesKeyCipher aesKeyCipher = new AesKeyCipher();
    byte[] userKey = new CryptoHelper().deriveUserKey(AppState.getInstance().getUserId());
    String doubleMd5Password = resetCmd.doubleMd5Password;
    String protectedPassword = aesKeyCipher.encryptToBase64(doubleMd5Password, userKey);
    AccountApi.storeProtectedPassword(AppState.getInstance().getCurrentUser().recordId, this, protectedPassword);
    Logger.info("protected", "has protected");
  }

  /**
   * Language is 1 when the locale country is "CN" in any case, and 0 otherwise. CountryCode is the
   * detected country's phone code parsed to an int; parsing happens before the try, so a
   * non-numeric code throws out of this method. A JSON failure returns null.
   */
  public final String buildEmailJson() {
    String country = getResources().getConfiguration().locale.getCountry();
    int region = Integer.parseInt(PhoneCallUtil.detectDefaultCountry(this).phoneCode);
    long clientCoreVersion = clientInstance.GetClientCoreVersion();
    String email = accountInfo.accountName;
    String emailEncrypt = clientInstance.Encrypt(email);
    Logger.info("resetsuperpassword---email", emailEncrypt);
    String emailMd5 = clientInstance.MD5Digest(email);
    int lang = country.equalsIgnoreCase("CN") ? 1 : 0;
    try {
      JSONObject json = new JSONObject();
      URLEncoder.encode(emailEncrypt, "utf-8");
      json.put("Email", email);
      json.put("EmailEncrypt", emailEncrypt);
      json.put("EmailMd5", emailMd5);
      json.put("Language", lang);
      json.put("CountryCode", region);
      json.put("ClientVersion", clientCoreVersion);
      Log.i("JsonString :", json.toString());
      return json.toString();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Produces a one-element array [{"q": md5(md5(countryCode)), "a": md5(md5(zone))}], or null if
   * building it throws.
   */
  @SuppressWarnings("unchecked")
  public final String buildSecurityQuestionsJson() {
    KexinApp app = (KexinApp) getApplication();
    String questionsJson = null;
    try {
      HashMap qAndA = new org.json.simple.JSONObject();

      qAndA.put("q", clientInstance.MD5Digest(clientInstance.MD5Digest(accountInfo.countryCode)));
      qAndA.put("a", clientInstance.MD5Digest(clientInstance.MD5Digest(accountInfo.zone)));
      List qaList = new ArrayList<>();
      qaList.add(qAndA);
      JSONArray array = new JSONArray();
      array.addAll(qaList);
      questionsJson = array.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return questionsJson;
  }

  /**
   * Creates the loading dialog only once but re-reads the singletons, extras and deviceKey on
   * every call, then registers the receiver again.
   */
  public final void initFromIntent() {
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog(this);
    }

    core = Jucore.getInstance();
    accountInfo = AppState.getInstance();
    fromSource = getIntent().getStringExtra("from");
    exitOnFinish = getIntent().getBooleanExtra("exit", false);
    clientInstance = core.getClientInstance();
    deviceKey = SettingDatabase.getSetting(SettingPrefs.linkEmailKey, this);

    registerResultReceiver();
  }

  public final void registerResultReceiver() {
    IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.CHECK.SET_SUPER_PASSWORD");
    filter.addAction("ws.cysano.im.model.constant.RESET_SUPERPASSWORD");
    filter.addAction("ws.cysano.im.model.constant.GET.CONFIRMED_EMAIL");
    registerReceiver(resultReceiver, filter);
  }

  /**
   * Cancels notifications, clears the session and disconnects the client before resetting the
   * state flags and data. It then sets currentUserId to 0, finishes every activity on the stack
   * and starts sign-in, so that sign-in is the screen left open.
   */
  private void logoutAndSignIn() {
    Logger.info("appStatus", "logout");
    if (GenericService.notificationManager != null) {
      GenericService.notificationManager.cancelAll();
    }
    SyveViaUtils.decodeName(accountInfo.getUserId());
    new SessionCleaner().clear();
    core = Jucore.getInstance();
    Crashlytics.log("ModifySuperPasswordConfirmEmailActivity Disconnect");
    core.getClientInstance().Disconnect();
    accountInfo.state = 0;
    accountInfo.isBusy = false;
    accountInfo.isReady = false;
    accountInfo.isInitialized = false;
    accountInfo.isVerified = false;
    accountInfo.cleanAllData(false);
    SettingPrefs.putInt2("currentUserId", 0, this);
    ActivityStack.getInstance().finishAll();
    startActivity(new Intent(this, SignInActivity.class));
  }

  public final void showErrorDialog(int mode) {
    CustomDialog customDialog = new CustomDialog(this);
    switch (mode) {
      case ERROR_CONNECTION:
        customDialog.setTitle(R.string.my_account_login_connection_out);
        customDialog.showMessageResource(R.string.my_account_login_connection_check);
        customDialog.showSingleButton(R.string.ok, null);
        customDialog.show();
        break;
      case ERROR_CHANGE_PASSWORD:
        ToastUtil.showToast(EmailReceiveActivity.this, "supperpassword change blocked");
        break;
      case ERROR_EMAIL_NOT_CONFIRMED:
        customDialog.setTitleText(getString(R.string.Key_5130_set_email_confirm_title));
        customDialog.showMessage(getString(R.string.Key_5139_set_email_confirm_warning_content));
        customDialog.showSingleButton(R.string.more_activity_rate_ok, null);
        customDialog.show();
        break;
    }
  }

  /**
   * Sets the image-loaded setting to false. Offline, with no stored password and isEnabledDefault
   * set, only submitProtectedPassword runs. Otherwise the stored password is decrypted with the
   * region to recover the main key, and the new password is encrypted with it and stored. Then the
   * success screen opens and the activity finishes with RESULT_OK.
   */
  public void finishSetupWithPassword(Context context) {
    SettingDatabase.saveSetting(SettingPrefs.cmnImageLoadedKey, false, context);
    Intent intent = new Intent();
    // The "modifypwd" extra is added only when no call is active and the account is not switching.
    if (!accountInfo.isCallActive && !accountInfo.isSwitching) {
      intent.putExtra("from", "modifypwd");
    }
    AesKeyCipher aesKeyCipher = new AesKeyCipher();
    byte[] mainKey = null;
    String password = AccountApi.getStoredPassword(this);
    if (DateTextUtil.isEmpty(password) && !accountInfo.hasNetwork && accountInfo.isEnabledDefault) {
      submitProtectedPassword();
    } else {
      ResetPasswordCmd mResetSuperPasswordCmd = (ResetPasswordCmd) CookieStore.loadObject(this, "reSetSuperPasswordCmd");
      String pwd = null;
      // Without a saved reset command, AppState's region is the decryption key and the double MD5
      // of the email is the new password. With one, its region and doubleMd5Password are used
      // instead.
      if (mResetSuperPasswordCmd == null) {
        mainKey = aesKeyCipher.decryptFromBase64(accountInfo.region, password);
        String tripleEncryptPass = clientInstance.MD5Digest(clientInstance.MD5Digest(accountInfo.email));
        pwd = tripleEncryptPass;
      } else {
        mainKey = aesKeyCipher.decryptFromBase64(mResetSuperPasswordCmd.region, password);
        pwd = mResetSuperPasswordCmd.doubleMd5Password;
      }
      // A missing main key outside a call is logged to analytics and forces a full logout back to
      // sign-in.
      if (mainKey == null && !accountInfo.isCallActive) {
        GaReporter.logEventIfNotNull(this, "error", "Mainkey_Null_Error", "EmailReceive", 0L);
        Logger.info("EmailReceiveActivity", "mainkey null . inRecoverAccount = " + accountInfo.isSwitching);
        logoutAndSignIn();
        return;
      }
      if (SessionState.isActive()) {
        SessionState.storeSession(this, accountInfo.email, mainKey);
      }
      AccountApi.storePassword(this, aesKeyCipher.encryptToBase64(pwd, mainKey));
    }

    intent.setClass(EmailReceiveActivity.this, SetSuperPasswordSuccessActivity.class);
    this.startActivity(intent);
    setResult(RESULT_OK);
    finish();
  }

  /**
   * Derives two keys with salts of userName plus clientKeyA or clientKeyB, and uses each to
   * encrypt the same avatarBytes. The first key comes from the double MD5 of the email. The second
   * comes from clientKeyD, which joins accountName, latitude, longitude, countryCode and zone with
   * "_", for example "a_1.0_2.0_c_z".
   */
  public final void encryptResetFields(AppState accountInfo, ResetSuperPasswordCmd cmd, CryptoHelper ch) {
    byte[] mainKey;
    mainKey = ch.deriveKey(clientInstance.MD5Digest(clientInstance.MD5Digest(accountInfo.email)),
        (accountInfo.userName + accountInfo.clientKeyA).getBytes(), accountInfo.portA, 256);
    encryptedEmailKey = Base64.encodeToString(new AesCipher().encryptAesPkcs7(accountInfo.avatarBytes, mainKey), Base64.URL_SAFE | Base64.NO_WRAP);

    accountInfo.clientKeyD = accountInfo.accountName + "_"
        + cmd.latitude + "_" + cmd.longitude + "_"
        + accountInfo.countryCode + "_" + accountInfo.zone;
    mainKey = ch.deriveKey(accountInfo.clientKeyD, (accountInfo.userName + accountInfo.clientKeyB).getBytes(),
        accountInfo.portB, 256);
    encryptedQaKey = Base64.encodeToString(new AesCipher().encryptAesPkcs7(accountInfo.avatarBytes, mainKey), Base64.URL_SAFE | Base64.NO_WRAP);
  }

  /**
   * Every pair, including the first, starts with "&", so the result looks like
   * "&deviceId=D&userId=7&...&apiVersion=1". Values are inserted as they are, and the caller has
   * already URL-encoded json, secureQAs and passwordToken.
   */
  public final String buildResetParams(ResetSuperPasswordCmd cmd) {
    final StringBuilder params = new StringBuilder();
    params.append("&deviceId=")
        .append(cmd.deviceId)

        .append("&userId=")
        .append(cmd.userId)

        .append("&noCode=")
        .append(cmd.noCode)

        .append("&json=")
        .append(cmd.json)

        .append("&clientIp=")
        .append(cmd.clientIp)

        .append("&oldPasswordToken=")
        .append(cmd.oldPasswordToken)

        .append("&secureCookie=")
        .append(cmd.secureCookie)

        .append("&passwordToken=")
        .append(cmd.passwordToken)

        .append("&secureQAs=")
        .append(cmd.secureQAs)

        .append("&apiVersion=")
        .append(1);
    return params.toString();
  }

  /**
   * Wraps a new 128-bit key twice, once with a key derived from the email and once with one
   * derived from the MD5 of the question string. A random 16-character userName becomes the salt
   * prefix. A separate 256-bit key is encrypted under a key derived from the Base64 of the 128-bit
   * key and written to keys.txt.
   */
  public final void generateKeysAndSave(AppState accountInfo, ResetSuperPasswordCmd cmd, CryptoHelper ch) {
    AESKeyManager keyManager = new AESKeyManager();
    byte[] mainkey = keyManager.generateAes128Key();
    String username = DateTextUtil.randomAlphanumeric(16);
    accountInfo.userName = username;
    byte[] keyData;
    String tripleEncryptPass = clientInstance
        .MD5Digest(clientInstance.MD5Digest(accountInfo.email));

    keyData = ch.deriveKey(tripleEncryptPass, (username + accountInfo.clientKeyA).getBytes(), accountInfo.portA, 256);
    encryptedEmailKey = Base64.encodeToString(new AesCipher().encryptAesPkcs7(mainkey, keyData), Base64.URL_SAFE | Base64.NO_WRAP);
    String question = accountInfo.accountName + "_"
        + accountInfo.columnCount + "_" + accountInfo.selectedIndex + "_"
        + accountInfo.countryCode + "_" + accountInfo.zone;
    accountInfo.clientKeyD = clientInstance.MD5Digest(question);
    keyData = ch.deriveKey(accountInfo.clientKeyD, (username + accountInfo.clientKeyB).getBytes(), accountInfo.portB, 256);
    encryptedQaKey = Base64.encodeToString(new AesCipher().encryptAesPkcs7(mainkey, keyData), Base64.URL_SAFE | Base64.NO_WRAP);

    byte[] mainKey = keyManager.generateAes256Key();
    keyData = ch.deriveKey(Base64.encodeToString(mainkey, Base64.NO_WRAP), (username + accountInfo.clientKeyC).getBytes(),
        accountInfo.portC, 256);
    String encryptKeys = Base64.encodeToString(new AesCipher().encryptAesDefault(mainKey, keyData), Base64.NO_WRAP);
    KeyFileWriter keyFileWriter = new KeyFileWriter();
    try {
      keyFileWriter.writeFile(AppPaths.keyDir, "keys.txt", encryptKeys);
    } catch (IOException e) {
      e.printStackTrace();
      Logger.error("EmailReceiveActivity", "write keys file error");
      // Clearing the field tells sendForgetPasswordRequest to stop before it builds the cookie.
      encryptedEmailKey = null;
    }
  }

  /**
   * Takes the username and the encrypted key from keyParts at the indexes held in
   * ActivityContextHolder. It derives a key from region with salt username+clientKeyA and decrypts
   * into avatarBytes, which encryptResetFields then wraps again.
   */
  public final void restoreKeysFromParts(AppState accountInfo, String[] keyParts, CryptoHelper ch) {
    int letters = ActivityContextHolder.saltIndex;
    int num = ActivityContextHolder.keyIndex;
    String username = accountInfo.userName = keyParts[letters];
    byte[] mainKey = ch.deriveKey(accountInfo.region, (username + accountInfo.clientKeyA).getBytes(),
        accountInfo.portA, 256);
    byte[] data = Base64.decode(keyParts[num], Base64.URL_SAFE | Base64.NO_WRAP);
    byte[] avatarBytes = new AesCipher().decryptAesPkcs7(data, mainKey);
    accountInfo.avatarBytes = avatarBytes;
  }
}
