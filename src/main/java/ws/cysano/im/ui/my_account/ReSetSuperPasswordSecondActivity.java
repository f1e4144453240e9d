/*
 * Drives the second step of changing or recovering the super password, where the user picks a
 * security question, types its answer, and the answer is checked with the server. A Next tap first
 * validates the answer length and, on the location-based path, that a location was obtained. If
 * the client is not yet connected, it runs a ping and connect on a worker thread; otherwise it
 * sends the hashed question and answer through requestSecureInfo, which picks a location-based or
 * REST call. Replies come back through the handler and the broadcast receiver, which is registered
 * in onResume and removed in onPause. The static accessors give those helper objects access to
 * this activity's fields and methods.
 */
package ws.cysano.im.ui.my_account;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.analytics.GaReporter;
import app.core.AppState;
import app.alipay.codec.Base64Codec;
import app.alipay.codec.RsaCipher;
import app.core.session.SessionState;
import k.a.a.h.timer.AccountTimer;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.account.listeners.ResetSecondClickListener;
import app.account.listeners.ResetSecondHandler;
import app.account.listeners.ResetSecondLocationListener;
import app.account.listeners.ResetSecondReceiver;
import app.account.listeners.SendSecurityEmailTask;
import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;

import org.json.JSONObject;
import org.json.simple.JSONArray;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.graphical_psw.SelectSecurityQuestionActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ReSetSuperPasswordSecondActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; both step-two codes lead onActivityResult to pass
     * RESULT_OK up and close this screen.
     */
    private static final int REQUEST_MODIFY_SUPERPWD_STEP2 = 1;
    public static final int REQUEST_FORGET_SUPERPWD_STEP2 = 2;
    private static final int REQUEST_SELECTE_QUESTION = 3;
    public RelativeLayout chooseLayout;
    public RelativeLayout sendAnswer2EmailLayout;
    public TextView sendAnswer2EmailTv;
    public RelativeLayout locationLayout;
    public TextView forgetAnswerTv;
    public TextView forgetAnswerTipTv;
    public TextView nextStepBtn;
    public TextView label;
    public EditText answer;
    public TextView titleTv;
    public TextView locationTipTv;
    public TextView alertTitleTv;
    public String gpsHint;
    public String fromSource;
    public LoadingDialog loadingDialog = null;
    /**
     * Counts network failures reported through showNetErrorDialog; the third failure switches to
     * the final error dialog.
     */
    public int retryCount = 0;
    public AppState userSession = null;
    public Jucore jucore;
    public IClientInstance clientInstance;
    public boolean isLoading = false;
    public KexinApp kexinApp;
    public LocationManager locationManager;
    /**
     * Holds the chosen question's position as a decimal string such as "2"; it is null until a
     * question is picked, and "-1" if the picker returned no index.
     */
    public String selectedQuestionIndex;
    public String deviceId = "";
    public String[] questions;
    /**
     * Dialog ids passed to showAlertDialog; ids 5 and 6 are the network-error dialogs and have no
     * named constant.
     */
    public final int DIALOG_EMAIL_MISSING = 0;
    public final int DIALOG_QAS_NOT_SET = 1;
    public final int DIALOG_WRONG_FENCE = 2;
    public final int DIALOG_WRONG_FENCE_2 = 3;
    public final int DIALOG_MASTER_WARNING = 4;
    public final int DIALOG_WRONG_FENCE_3 = 3;
    public final int DIALOG_LOCATION = 9;
    /**
     * Shared AccountTimer, fetched in onResume and started at most once while its static running
     * flag is false.
     */
    public AccountTimer serviceManager;
    /**
     * Set true just before the background ping starts, and read or changed by helper objects
     * through isVerifying and setVerifying.
     */
    public boolean isVerifying = false;

    /**
     * Created with this activity so the handler can reach its fields; cancelLoading removes its
     * pending what=5 messages.
     */
    public Handler handler = new ResetSecondHandler(this);

    public BroadcastReceiver modifyReceiver = new ResetSecondReceiver(this);

    public final LocationListener locationListener = new ResetSecondLocationListener(this);

    // 供本页面辅助类访问的方法
    public static RelativeLayout getSendAnswer2EmailLayout(ReSetSuperPasswordSecondActivity activity) {
        return activity.sendAnswer2EmailLayout;
    }

    public static TextView getSendAnswer2EmailTv(ReSetSuperPasswordSecondActivity activity) {
        return activity.sendAnswer2EmailTv;
    }

    public static LocationListener getLocationListener(ReSetSuperPasswordSecondActivity activity) {
        return activity.locationListener;
    }

    public static Handler getHandler(ReSetSuperPasswordSecondActivity activity) {
        return activity.handler;
    }

    public static void accessCancelLoading(ReSetSuperPasswordSecondActivity activity) {
        activity.cancelLoading();
    }

    public static boolean isVerifying(ReSetSuperPasswordSecondActivity activity) {
        return activity.isVerifying;
    }

    public static void accessRequestSecureInfo(ReSetSuperPasswordSecondActivity activity) {
        activity.requestSecureInfo();
    }

    public static LoadingDialog getLoadingDialog(ReSetSuperPasswordSecondActivity activity) {
        return activity.loadingDialog;
    }

    public static AppState getUserSession(ReSetSuperPasswordSecondActivity activity) {
        return activity.userSession;
    }

    public static IClientInstance getClientInstance(ReSetSuperPasswordSecondActivity activity) {
        return activity.clientInstance;
    }

    public static void accessPingAndConnect(ReSetSuperPasswordSecondActivity activity) {
        activity.pingAndConnect();
    }

    public static LocationManager getLocationManager(ReSetSuperPasswordSecondActivity activity) {
        return activity.locationManager;
    }

    /**
     * Returns the value it stores, so a caller can set the flag and test it in one expression.
     */
    public static boolean setVerifying(ReSetSuperPasswordSecondActivity activity, boolean verifying) {
        activity.isVerifying = verifying;
        return verifying;
    }

    /**
     * Views must be bound in initViews before initData runs, because initData writes to titleTv,
     * alertTitleTv and answer and reads userSession.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reset_super_password_second_step);
        initViews();
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECTE_QUESTION:
                // A picked question replaces the label and clears any earlier answer, because an
                // answer typed for the old question no longer applies. The answer field starts
                // disabled in initData and is only enabled here.
                if ((data != null) && (resultCode == RESULT_OK)) {
                    String questionStr = data.getStringExtra("question");
                    if (!DateTextUtil.isEmpty(questionStr)) {
                        label.setText(questionStr);
                        answer.setText("");
                        if (!answer.isEnabled()) {
                            answer.setEnabled(true);
                        }
                        // If the picker left out "index", this stores "-1", which the
                        // choose_layout branch later parses back to -1.
                        selectedQuestionIndex = "" + data.getIntExtra("index", -1);
                    }
                }
                break;
            // When a later step reports success, this screen returns RESULT_OK too and finishes,
            // so the whole chain of screens closes together.
            case REQUEST_MODIFY_SUPERPWD_STEP2:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case REQUEST_FORGET_SUPERPWD_STEP2:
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
        // Drops taps that ClickGuard reports as coming too fast, so one tap cannot start two
        // requests or two pickers.
        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.reset_super_password_first_step_back_btn:
                finish();
                break;
            case R.id.reset_super_password_seconde_step_next_step:
                Logger.info("ReSetSuperPasswordSecondActivity", "On click reset_super_password_seconde_step_next_step next step");

                FileUtils.hideSoftInput(this);
                // The answer is trimmed and lowercased before it is measured and stored, so case
                // and surrounding spaces do not affect the hash built later.
                String answertxt = answer.getText().toString().trim();
                answertxt = answertxt.toLowerCase();
                // 如果长度小于4个字节，当成英文结算其长度
                int inputtxt_len = answertxt.length();
                // Strings shorter than 4 characters are measured again in bytes with the platform
                // charset (UTF-8 on Android). For example, "abc" is 3 bytes and is rejected, while
                // two CJK characters make 6 bytes and pass.
                if (inputtxt_len < 4) {
                    byte[] bs_input = answertxt.getBytes();
                    inputtxt_len = bs_input.length;
                }
                // 如果长度小于4个字节，给出提示信息
                if (inputtxt_len < 4) {
                    Toast toast = Toast.makeText(this, R.string.shape_psw_answer_too_short, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                // An offsetX of exactly 0 counts as no location. The check applies under the same
                // condition, not a new process and no active call, under which requestSecureInfo
                // sends latitude and longitude.
                kexinApp = (KexinApp) getApplication();
                // 如果没有得到GPS信息,点击"下一步"时候应该提示用户到设置页面去开启GPS。
                if ((kexinApp.offsetX == 0d) && (!SessionState.isNewProcess())
                        && (!userSession.isCallActive)) {
                    showAlertDialog(DIALOG_LOCATION);
                    return;
                }

                // 尚未连接服务器时，先 Ping 并连接
                if (isPingReady()) {
                    // The answer and question index are stored in the session before connecting,
                    // so the secure-info request can read them once the connection is up.
                    userSession.zone = answertxt;
                    userSession.countryCode = selectedQuestionIndex;
                    isVerifying = true;
                    // The ping waits up to 12 s for the server, so it runs off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            pingAndConnectRetry();
                        }
                    }).start();

                    return;
                }

                // 如果还没有登陆，需要发送getSecuretInfo请求成功之后才能进行下一步。
                userSession.zone = answertxt;
                userSession.countryCode = selectedQuestionIndex;
                // The loading dialog stays up until a reply arrives; cancelLoading or
                // showNetErrorDialog dismisses it.
                loadingDialog.show();
                requestSecureInfo();
                break;

            // 选择问题
            case R.id.choose_layout:
                Intent intent_select_language = new Intent(this,
                        SelectSecurityQuestionActivity.class);
                // Passes the current selection, or -1 when none is set, so the picker can mark it.
                int index = -1;
                if (!DateTextUtil.isEmpty(selectedQuestionIndex)) {
                    index = Integer.valueOf(selectedQuestionIndex);
                }
                intent_select_language.putExtra("index", index);
                startActivityForResult(intent_select_language, REQUEST_SELECTE_QUESTION);
                break;
            case R.id.send_answer2email_layout:
                // In the modify-password flow without an active call, the mail goes through the
                // client's SendEmail to the email bound in settings. Every other case goes through
                // sendSecretQuestionEmail to the account name.
                if ((!userSession.isCallActive) && ("modifypwd".equals(fromSource))) {
                    Toast.makeText(ReSetSuperPasswordSecondActivity.this, R.string.Key_6131_send_secret_question, Toast.LENGTH_SHORT).show();

                    // The question text comes from the resource array indexed by
                    // userSession.pageSize, not by selectedQuestionIndex.
                    String emailFormatBody = getString(R.string.send_email_secure_question, questions[userSession.pageSize]);
                    String boundEmail = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, ReSetSuperPasswordSecondActivity.this);
                    // AccountTimer.running is static, so this keeps a second tap, or the other
                    // email path, from starting the timer again.
                    if (!AccountTimer.running) {
                        serviceManager.start();
                        AccountTimer.running = true;
                    }

                    Jucore.getInstance().getClientInstance().SendEmail(0, 0, boundEmail,
                            getString(R.string.send_email_secure_question_title),
                            emailFormatBody,
                            null, null, null);
                    return;
                }
                sendSecretQuestionEmail();
                break;
            case R.id.tv_forget_answer:
                // Shows the send-answer-by-email option and hides the link that revealed it, so
                // the option appears only after this tap.
                sendAnswer2EmailLayout.setVisibility(View.VISIBLE);
                sendAnswer2EmailLayout.setEnabled(true);
                forgetAnswerTv.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the security-question reminder email to the account name, using the same question text
     * as the other email path. The request is built as JSON, encrypted with RSA, Base64-encoded
     * and URL-encoded into a form body, then sent on a new thread by SendSecurityEmailTask.
     */
    public final void sendSecretQuestionEmail() {

        GaReporter.logEventIfNotNull(this, "bind email", "忘记安全问题请求", null, 0);

        String email = userSession.accountName;

        JSONObject json = new JSONObject();
        try {
            json.put("Email", email);
            json.put("Title", getString(R.string.send_email_secure_question_title));
            json.put("Content", getString(R.string.send_email_secure_question, questions[userSession.pageSize]));

            // EmailMd5 is the client's MD5 digest of the same address sent in the Email field.
            String emailMd5 = clientInstance.MD5Digest(email);
            json.put("EmailMd5", emailMd5);

            // The whole JSON string is encrypted with RSA using the embedded Base64 public key and
            // then Base64-encoded, so the body carries only ciphertext.
            String base64Body = Base64Codec.encodeBase64(RsaCipher.encrypt(json.toString().getBytes(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC0mroqtwyYtjiM4xlGw9fCwSwMyBBWdNOcpxPBUSSA+njcUVmqN7CgQ/trC/dmp3Suvj5rf8358b1phX281OUuAB4KzR0R4fJZocL8WVljT0LcEJD8HulpihUOeLHodGoTJA5IAZG5L6R4K+cF5OpUPjPugEoo+lTeRRb4ygLBtQIDAQAB"));
            String devId = clientInstance.GetDeviceID("", 0);
            // URL-encoding is needed because Base64 output can contain '+', '/' and '=', which
            // would otherwise break the form-encoded "json=" parameter.
            String emailRequestInfo = "json=" + URLEncoder.encode(base64Body, "utf-8")
                    + "&" + "deviceId=" + devId + "&TraceCode=111";
            Toast.makeText(ReSetSuperPasswordSecondActivity.this, R.string.Key_6131_send_secret_question, Toast.LENGTH_SHORT).show();
            if (!AccountTimer.running) {
                serviceManager.start();
                AccountTimer.running = true;
            }
            // The network send runs on a separate thread so the click handler returns at once; any
            // exception while building the request skips the send entirely.
            new Thread(new SendSecurityEmailTask(ReSetSuperPasswordSecondActivity.this, emailRequestInfo)).start();
        } catch (Exception e) {
        }
    }

    // 发送安全信息
    public final void requestSecureInfo() {
        KexinApp kexinApp = (KexinApp) getApplication();

        AppState appstate = AppState.getInstance();
        // The server identifies the account by the MD5 of its name, not by the name itself.
        String emailMd5 = clientInstance.MD5Digest(appstate.accountName);
        String secureQAsJson = buildSecureQaJson();
        // When the client reports user id 0, meaning none is known yet, AppState.lastUpdate is
        // sent as the user id instead.
        long currentUserId = clientInstance.GetUserID();
        if (currentUserId == 0) {
            // 如果没有得到用户id
            currentUserId = appstate.lastUpdate;
        }

        // Outside a new process and without an active call, the request carries the app's stored
        // coordinates through GetSuperPasswordSecureInfo. Otherwise it is sent as a
        // "getSecureInfo" REST call with a query string and no location.
        if ((!SessionState.isNewProcess()) && (!appstate.isCallActive)) {
            String latitude = String.valueOf(kexinApp.offsetX);
            String longitude = String.valueOf(kexinApp.offsetY);
            Logger.info("GetSecureteCookieInfo", "emailMd5:" + emailMd5 + " latitude:" + latitude + " longitude:" + longitude
                    + " userId:" + currentUserId);
            clientInstance.GetSuperPasswordSecureInfo(0, 8, emailMd5, latitude,
                    longitude, secureQAsJson, currentUserId);
        } else {
            Logger.info("GetSecureteCookieInfo", "new process");

            // The message starts with '&' and appends the JSON array as it stands, followed by
            // apiVersion=1.
            String message = "&emailMd5=" + emailMd5 + "&secureQAs=" + secureQAsJson + "&" + "apiVersion=1";
            clientInstance.CommonRestCall(0, 30, message, "getSecureInfo", currentUserId);
        }
    }

    /**
     * Builds the answer payload as a one-element JSON array of the form [{"q":..., "a":...}]. The
     * question index comes from AppState.countryCode and the answer from AppState.zone, where
     * onClick stores them, and each value is MD5-digested twice.
     */
    public final String buildSecureQaJson() {
        AppState appState = AppState.getInstance();
        try {
            org.json.simple.JSONObject json = new org.json.simple.JSONObject();
            json.put("q", clientInstance.MD5Digest(clientInstance.MD5Digest(appState.countryCode)));
            json.put("a", clientInstance.MD5Digest(clientInstance.MD5Digest(appState.zone)));
            List<org.json.simple.JSONObject> list = new ArrayList<org.json.simple.JSONObject>();
            list.add(json);
            JSONArray jsonArray = new JSONArray();
            jsonArray.addAll(list);
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when building or serializing fails, and requestSecureInfo passes that null
        // on unchanged.
        return null;
    }

    /**
     * Pings with a 10 s timeout, then connects to the best server the ping reports. It moves
     * AppState.state through 3 while pinging, 1 after connecting and 0 on failure.
     */
    public final void pingAndConnect() {
        // 开始加载对话框.
        loadingDialog.show();

        // 设置appstate的状态.
        AppState.getInstance().state = 3;
        PingRespond resp = clientInstance.Ping(10000);

        // Only error codes -1 and -2 reset the state and show the network error; any other nonzero
        // code leaves the state at 3 with no dialog.
        if (resp.errorCode == 0) {
            clientInstance.Connect(resp.bestServerPing, resp.nPort);
            // 设置appstate的状态.
            AppState.getInstance().state = 1;
        } else if ((resp.errorCode == -1) || (resp.errorCode == -2)) {
            AppState.getInstance().state = 0;
            showNetErrorDialog();
        }
    }

    /**
     * Does the same as pingAndConnect with a 12 s timeout. It runs on the worker thread started by
     * onClick, so it sets no dialog up front and posts any error dialog to the UI thread.
     */
    public final void pingAndConnectRetry() {
        // 设置appstate的状态.
        AppState.getInstance().state = 3;
        PingRespond ping = clientInstance.Ping(12000);
        if (ping.errorCode == 0) {
            // 设置appstate的状态.
            AppState.getInstance().state = 1;
            clientInstance.Connect(ping.bestServerPing, ping.nPort);
        } else if ((ping.errorCode == -1) || (ping.errorCode == -2)) {
            AppState.getInstance().state = 0;
            // Dialogs must be created on the UI thread, and this method runs on a worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNetErrorDialog();
                }
            });
        }
    }

    /**
     * Skipped once the activity is finishing, because showing a dialog on a closing window can
     * fail.
     */
    public final void showNetErrorDialog() {
        if (!ReSetSuperPasswordSecondActivity.this.isFinishing()) {
            if ((loadingDialog != null) && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Retry counting example: the first and second failures show dialog 5, which offers a
            // retry, and the third sets state 4 and shows dialog 6.
            retryCount++;
            if (retryCount > 2) {
                AppState.getInstance().state = 4;
                showAlertDialog(6);
            } else {
                showAlertDialog(5);
            }
        }
    }

    /**
     * Removes any pending what=5 message so it cannot fire after the loading state has ended.
     */
    public final void cancelLoading() {
        if ((handler != null) && handler.hasMessages(5)) {
            handler.removeMessages(5);
        }
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Releases what this screen holds: it closes the loading dialog, stops location updates and
     * stops the shared timer if it is running.
     */
    @Override
    public void onDestroy() {
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
        // The timer is stopped only while its static running flag is set, and the reference is
        // dropped afterwards.
        if ((serviceManager != null) && AccountTimer.running) {
            serviceManager.stop();
            serviceManager = null;
        }
        super.onDestroy();
    }

    /**
     * The timer is fetched and given this activity's handler on every resume, so timer messages
     * reach this screen while it is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        serviceManager = AccountTimer.getInstance();
        serviceManager.setHandler(handler);
        registerModifyReceiver();
    }

    /**
     * Unregistering pairs with the registration in onResume. An exception, for example when the
     * receiver is not registered, is swallowed so pausing cannot crash the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(modifyReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // 状态为0时表示尚未连接服务器
    public final boolean isPingReady() {
        // State 0 is also the value both ping methods set on failure, so after a failed ping the
        // next Next tap tries to connect again.
        return userSession.state == 0;
    }

    /**
     * Binds views, sets click listeners and picks the title from the "from" extra ("modifypwd"
     * means changing the password; anything else, including a missing extra, means recovering it).
     */
    public final void initViews() {
        // The session is loaded first because the title choice below reads
        // userSession.isCallActive.
        userSession = AppState.getInstance(this);

        locationTipTv = (TextView) findViewById(R.id.reset_super_password_second_step_location_tip_tv);

        chooseLayout = (RelativeLayout) findViewById(R.id.choose_layout);
        chooseLayout.setOnClickListener(this);
        label = (TextView) findViewById(R.id.label);
        answer = (EditText) findViewById(R.id.set_super_password_answer_edit_text);
        titleTv = (TextView) findViewById(R.id.reset_super_password_first_step_title_textview);
        Intent fromIntent = getIntent();
        fromSource = fromIntent.getStringExtra("from");

        nextStepBtn = (TextView) findViewById(R.id.reset_super_password_seconde_step_next_step);
        nextStepBtn.setOnClickListener(this);

        locationLayout = (RelativeLayout) findViewById(R.id.location_layout);
        locationLayout.setVisibility(View.GONE);

        if ("modifypwd".equals(fromSource)) {
            if (SessionState.isRewriteVersion()) {
                titleTv.setText(getString(R.string.rewrite_Key_5238_change_master_password));
            } else {
                titleTv.setText(getString(R.string.Key_5238_change_master_password));
            }
        } else {
            if (SessionState.isRewriteVersion() || userSession.isCallActive) {
                titleTv.setText(getString(R.string.rewrite_Key_5283_forget_master_password));
            } else {
                titleTv.setText(getString(R.string.Key_5283_forget_master_password));
            }
        }
        // The "gpshint" extra is shown as the location tip, although the location layout stays
        // hidden.
        gpsHint = getIntent().getStringExtra("gpshint");
        locationTipTv.setText(gpsHint);

        locationLayout = (RelativeLayout) findViewById(R.id.location_layout);
        locationLayout.setVisibility(View.GONE);
        sendAnswer2EmailTv = (TextView) findViewById(R.id.tv_send_answer2email);
        sendAnswer2EmailLayout = (RelativeLayout) findViewById(R.id.send_answer2email_layout);
        sendAnswer2EmailLayout.setOnClickListener(this);
        forgetAnswerTv = (TextView) findViewById(R.id.tv_forget_answer);
        forgetAnswerTv.setVisibility(View.VISIBLE);
        forgetAnswerTv.setOnClickListener(this);

        // Created once here and reused by onClick, pingAndConnect and cancelLoading, which all
        // expect it to be non-null.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));

        alertTitleTv = (TextView) findViewById(R.id.reset_super_password_second_step_alert_title_tv);
        forgetAnswerTipTv = (TextView) findViewById(R.id.tv_forget_answer_tip);
    }

    /**
     * Must run after initViews because it writes to views bound there. It loads the client
     * instance and question texts and sets the authed-session title and the note texts.
     */
    public final void initData() {
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();

        // onClick indexes this array with userSession.pageSize to fill the email body.
        questions = getResources().getStringArray(R.array.security_question_array);

        // 读取deviceID
        deviceId = clientInstance.GetDeviceID("", 0);
        // For an authed session this title replaces the one initViews chose from the "from" extra.
        if (userSession.isAuthed) {
            if (SessionState.isRewriteVersion()) {
                titleTv.setText(getResources().getString(R.string.rewrite_Key_5104_master_password_login_box_warning_2_link));
            } else {
                titleTv.setText(getResources().getString(R.string.Key_5104_master_password_login_box_warning_2_link));
            }
        }

        // The answer stays locked until onActivityResult delivers a chosen question.
        answer.setEnabled(false);
        if (SessionState.isRewriteVersion() || userSession.isCallActive) {
            alertTitleTv.setText(getString(R.string.rewrite_Key_5188_forget_master_password_note));
        } else {
            alertTitleTv.setText(getString(R.string.Key_5188_forget_master_password_note));
        }

        // The tip names the account address that sendSecretQuestionEmail later writes to.
        forgetAnswerTipTv.setText(getString(R.string.Key_6916, userSession.accountName));
    }

    // 注册广播.
    public final void registerModifyReceiver() {
        // Listens only for the MODIFY_SUPERPASSWORD action, which modifyReceiver handles while the
        // screen is resumed.
        IntentFilter intentFilter = new IntentFilter("ws.cysano.im.model.constant.MODIFY_SUPERPASSWORD");
        registerReceiver(modifyReceiver, intentFilter);
    }

    /**
     * Builds and shows one dialog for the given id; unknown ids show nothing.
     */
    public void showAlertDialog(int id) {
        CustomDialog builder = null;
        switch (id) {
            case DIALOG_LOCATION:
                builder = new CustomDialog(this);
                builder.setTitle(R.string.warning);
                builder.showMessageResource(R.string.Key_5291_get_location);
                builder.showSingleButton(R.string.ok, null);
                builder.show();

                break;
            case DIALOG_QAS_NOT_SET: // 忘记密码,检查qas没有设置
                builder = new CustomDialog(this);
                builder.setTitle(R.string.warning);
                builder.showMessage("supper password qas not set");
                builder.showSingleButton(R.string.ok, null);
                builder.show();

                break;
            case DIALOG_EMAIL_MISSING:
                builder = new CustomDialog(this);
                builder.setTitle(R.string.warning);
                builder.showMessage("Email not found");
                builder.showSingleButton(R.string.ok, null);
                builder.show();
                return;

            case DIALOG_MASTER_WARNING: // 超级密码第三次错误
                builder = new CustomDialog(this);
                builder.setTitle(R.string.Key_5105_master_password_login_box_warning_3_title);
                builder.showMessage(getString(R.string.Key_5106_master_password_login_box_warning_3_content,
                        "24"));
                builder.showSingleButton(R.string.cancel, null);
                builder.show();
                break;
            case DIALOG_WRONG_FENCE:
                builder = new CustomDialog(this);
                builder.setTitle(R.string.Key_5253_verification_failed);
                builder.showMessage(getString(R.string.Key_5252_wrong_fence));
                builder.showSingleButton(R.string.ok, null);
                builder.show();
                break;
            // Id 3 reaches this case, the value shared by DIALOG_WRONG_FENCE_2 and
            // DIALOG_WRONG_FENCE_3.
            case DIALOG_WRONG_FENCE_3:
                builder = new CustomDialog(this);
                builder.setTitle(R.string.Key_5253_verification_failed);
                builder.showMessage(getString(R.string.Key_5252_wrong_fence));
                builder.showSingleButton(R.string.ok, null);
                builder.show();
                break;

            // Shown by showNetErrorDialog for the first two failures; its OK button is wired to
            // ResetSecondClickListener.
            case 5: // 弹出网络错误的对话框，点击确定后重试
                builder = new CustomDialog(this);
                builder.setTitle(R.string.net_error_title2);
                builder.showMessageResource(R.string.net_error2);
                builder.showSingleButton(R.string.ok, new ResetSecondClickListener(this));
                builder.show();
                break;

            // Shown once retryCount exceeds 2; neither of its two buttons has a listener attached.
            case 6: // 多次重试后的网络错误
                builder = new CustomDialog(this);
                builder.setTitle(R.string.net_error_title2);
                builder.showMessageResource(R.string.net_error3);
                builder.setNegativeButton(R.string.ok, null);
                builder.setPositiveButton(R.string.report, null);
                builder.show();
                break;
            default:
                break;
        }
    }
}
