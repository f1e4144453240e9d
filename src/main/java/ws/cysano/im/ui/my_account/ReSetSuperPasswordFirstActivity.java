/*
 * Drives the first step of resetting the super password: the user types an email, which is checked
 * against a regex and against any email saved as bound, then sent to the server through the client
 * instance. If the connection state is idle, the activity first pings and connects, and the email
 * check waits for the connect reply. Server replies reach ResetPasswordHandler through the
 * client-instance callback registered in onResume. The handler uses checkStep, connectRequested,
 * shouldReconnect and targetUserId to decide whether to retry the check in lowercase, reject the
 * email, or request the secret questions. onCreate must run initViews before initContent, and
 * initContent sets jucore, which onResume and onPause use.
 */
package ws.cysano.im.ui.my_account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.core.session.SessionState;
import app.profile.UserProfile;
import app.core.AppState;
import app.ui.dialog2.CustomDialog;
import app.account.listeners.ResetFirstMessageRunnable;
import app.account.listeners.ResetFirstGpsHintReceiver;
import app.account.listeners.ResetFirstClickListener;
import app.util.PhoneCallUtil;
import app.util.SoftKeyboardUtil;
import app.util.DateTextUtil;
import app.util.ToastUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.ClickGuard;
import app.util.AppInstalledUtil;
import app.analytics.GaReporter;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ClientConnectedIndication;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ReSetSuperPasswordFirstActivity extends BaseActivity implements OnClickListener {
    /**
     * Holds the latest email read from the field: trimmed by submitEmail and sendEmailCheck, and
     * lowercased by sendSecondEmailCheck. The handler copies it into AppState.accountName.
     */
    public String email;
    public Jucore jucore;
    /**
     * Created in initViews and shown before server requests. It is dismissed on error and timeout
     * paths, when the email is rejected, and in onDestroy.
     */
    public LoadingDialog loadingDialog = null;
    public IClientInstance clientInstance;
    public EditText passwordEditText;
    public EditText confirmPasswordEditText;
    public EditText emailEditText;
    public AppState appSettings = null;
    public String savedEmail;
    /**
     * Read by the handler in two places: a successful connect posts reconnectRunnable, and message
     * 5 starts the secret-question query only when this is true.
     */
    public boolean shouldReconnect = false;
    public UserProfile userRecord;
    public String sourceFrom;
    public TextView titleView;
    public TextView nextStepButton;
    public TextView alertTitleView;
    public TextView alertEmailView;
    public TextView forgotEmailView;

    /**
     * Handed to the client-instance callback in onResume, so server events arrive here as messages
     * on the main thread.
     */
    public Handler handler = new ResetPasswordHandler(this);

    public Runnable reconnectRunnable = new ResetFirstMessageRunnable(this);

    /**
     * Registered in onResume and unregistered in onPause; the two calls must stay paired, because
     * unregistering a receiver that is not registered throws.
     */
    public BroadcastReceiver secureQuestionReceiver = new ResetFirstGpsHintReceiver(this);

    public boolean checkPending = false;
    /**
     * Set from the "userID" value of a successful message 27. It is compared with the bound
     * account's id and stored as lastUpdate before the query.
     */
    public long targetUserId;
    /**
     * Counts connection failures for this activity. With the increment in handleConnectError,
     * failures 1 and 2 show dialog 5, and failure 3 or later shows dialog 6 and sets state 4.
     */
    public int retryCount = 0;

    /**
     * Sent as the package argument with every CheckActivaterUser request.
     */
    public final String appPackageName = "com.example.im";

    /**
     * Set by submitEmail only on the idle path, so that a successful connect reply (message
     * 100000) goes on to the first email check.
     */
    public boolean connectRequested = false;

    /**
     * Message 27 reads this to tell a rejected first attempt, which is retried in lowercase, from
     * a rejected second attempt, which ends in dialog 0.
     */
    public int checkStep = 0;//1 first step 2 second step

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reset_super_password_first_step);
        // initContent writes to titleView, alertTitleView, alertEmailView and forgotEmailView, so
        // those views must already be found here.
        initViews();
        initContent();
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        super.onDestroy();
    }

    public final void initViews() {
        nextStepButton = (TextView) findViewById(R.id.reset_super_password_first_step_next_step);
        emailEditText = (EditText) findViewById(R.id.reset_super_password_email_first_step_edittext);
        SoftKeyboardUtil.disableSoftKeyboard(ReSetSuperPasswordFirstActivity.this, passwordEditText);
        SoftKeyboardUtil.disableSoftKeyboard(ReSetSuperPasswordFirstActivity.this, confirmPasswordEditText);
        titleView = (TextView) findViewById(R.id.reset_super_password_first_step_title_textview);
        nextStepButton.setOnClickListener(this);
        // The "from" extra is only stored; the shown code does not branch on it.
        sourceFrom = getIntent().getStringExtra("from");
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));

        //forget email button
        forgotEmailView = (TextView) findViewById(R.id.reset_superpwd_forgot_email_textview);
        forgotEmailView.setOnClickListener(this);
        //add underline
        forgotEmailView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        alertTitleView = (TextView) findViewById(R.id.reset_super_password_first_step_alert_title_tv);
        alertEmailView = (TextView) findViewById(R.id.reset_super_password_first_step_alert_title_tv_email);
    }

    /**
     * The forgot-email link opens dialog 10, which explains which email is meant.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reset_super_password_first_step_back_btn:
                finish();
                break;
            case R.id.reset_super_password_first_step_next_step:
                submitEmail();
                break;

            case R.id.reset_superpwd_forgot_email_textview:
                showAlertDialog(10);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        registerSecureQuestionReceiver();

        // Picks the vault callback when AppInstalledUtil reports the vault package, and the
        // regular callback otherwise. Either way the callback forwards events to this activity's
        // handler.
        if (AppInstalledUtil.isVaultPackage(this)) {
            MyVaultClientInstCallback myVaultClientInstCallback = new MyVaultClientInstCallback(ReSetSuperPasswordFirstActivity.this);
            myVaultClientInstCallback.registHandler(handler);
            jucore.registInstCallback(myVaultClientInstCallback);
        } else {
            MyClientInstCallback myClientInstCallback = new MyClientInstCallback(ReSetSuperPasswordFirstActivity.this);
            myClientInstCallback.registHandler(handler);
            jucore.registInstCallback(myClientInstCallback);
        }

        // Fetched again after the callback is registered, so requests go through the current
        // instance.
        clientInstance = jucore.getClientInstance();
    }

    /**
     * State values written in this class: 3 while pinging, 1 after Connect, 0 after a ping error,
     * and 4 after the third connection failure. Only 0 counts as idle.
     */
    public final boolean isStateIdle() {
        return appSettings.state == 0;
    }

    /**
     * First check: sends the trimmed email with its case kept. The reply arrives as message 27.
     * The cookie and tag come from incrementing counters, and the country code is parsed as an
     * int; a non-numeric phoneCode would throw NumberFormatException.
     */
    public final void sendEmailCheck() {
        checkStep = 1;
        String deviceId = Jucore.getInstance().getClientInstance().GetDeviceID("", 0);
        String emailS = emailEditText.getText().toString().trim();
        appSettings.accountName = emailS;
        email = emailS;

        Logger.info("checkEmailUser", "emailS" + emailS);
        clientInstance.CheckActivaterUser(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(), 1,
                Integer.parseInt(PhoneCallUtil.detectDefaultCountry(ReSetSuperPasswordFirstActivity.this).phoneCode), deviceId, appPackageName, emailS);
        GaReporter.logEventIfNotNull(this, "bind email", "忘记密码_下一步验证邮箱接口", null, 0);
    }

    public final void sendSecondEmailCheck() {
        checkStep = 2;
        String deviceId = Jucore.getInstance().getClientInstance().GetDeviceID("", 0);
        String emailS = emailEditText.getText().toString().trim();
        emailS = emailS.toLowerCase();
        appSettings.accountName = emailS;
        email = emailS;

        Logger.info("checkEmailUser", "check 2 emailS" + emailS);
        clientInstance.CheckActivaterUser(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(), 1,
                Integer.parseInt(PhoneCallUtil.detectDefaultCountry(ReSetSuperPasswordFirstActivity.this).phoneCode), deviceId, appPackageName, emailS);
    }

    public final void submitEmail() {
        // Drops a click that ClickGuard reports as too fast, so a double tap does not send two
        // requests.
        if (ClickGuard.isFastClick()) return;
        email = emailEditText.getText().toString().trim();

        if (isValidEmail(email)) {
            //Check the email address first
            savedEmail = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
            if (!DateTextUtil.isEmpty(savedEmail) && !email.equals(savedEmail) && !email.toLowerCase().equals(savedEmail.toLowerCase())) {
                showAlertDialog(0);
                return;
            }


            // When idle, the email check is deferred until the connect reply. Otherwise the
            // connection is treated as usable, and the request goes out at once with the loading
            // dialog shown.
            if (isStateIdle()) {
                Logger.info("SetAccountPasswordActivity", "connectToServer");
                Log.e("hohe", "1");
                connectRequested = true;
                connectWithTimeout();
            } else {
                loadingDialog.show();
                sendEmailCheck();
            }
        } else {
            ToastUtil.showToast(this, R.string.my_account_login_email_tip);
            GaReporter.logEventIfNotNull(this, "bind email", "忘记密码_输入的邮箱无效", null, 0);
        }
    }

    /**
     * Ping blocks the calling thread for up to its 10000 argument. Error code 0 connects to the
     * returned best server and port. Codes -1 and -2 reset the state to idle and report a failure.
     * Any other code leaves the state at 3.
     */
    public final void pingAndConnect() {
        loadingDialog.show();
        AppState.getInstance().state = 3;
        PingRespond getBestServerRet = clientInstance.Ping(10000);
        if (getBestServerRet.errorCode == 0) {
            clientInstance.Connect(getBestServerRet.bestServerPing, getBestServerRet.nPort);
            AppState.getInstance().state = 1;
        } else if (getBestServerRet.errorCode == -1 || getBestServerRet.errorCode == -2) {
            AppState.getInstance().state = 0;
            handleConnectError();
        }
    }

    /**
     * Does nothing once the activity is finishing, so no dialog is attached to a dying window.
     */
    public final void handleConnectError() {
        if (isFinishing()) return;

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        retryCount++;

        if (retryCount > 2) {
            AppState.getInstance().state = 4;
            showAlertDialog(6);
        } else {
            showAlertDialog(5);
        }
    }

    /**
     * Same sequence as pingAndConnect, except state is set to 1 before Connect. On ping errors -1
     * and -2 it sets state back to 0 and calls handleConnectError.
     */
    public final void connectWithTimeout() {
        AppState.getInstance().state = 3;

        // Uses 12000 as the ping argument, and unlike pingAndConnect it does not show the loading
        // dialog itself. Any other error code also leaves the state at 3.
        PingRespond getBestServerRet = clientInstance.Ping(12000);
        if (getBestServerRet.errorCode == 0) {
            AppState.getInstance().state = 1;
            clientInstance.Connect(
                    getBestServerRet.bestServerPing, getBestServerRet.nPort);
        } else if (getBestServerRet.errorCode == -1
                || getBestServerRet.errorCode == -2) {
            AppState.getInstance().state = 0;
            handleConnectError();
        }
    }

    public final void querySecretQuestions() {
        loadingDialog.show();
        // Sends an MD5 digest of the email rather than the email itself.
        String emailMD5 = clientInstance.MD5Digest(email);
        long userId = clientInstance.GetUserID();

        // A user id of 0 falls back to lastUpdate, which the handler sets to targetUserId just
        // before calling this method.
        if (userId == 0) {
            userId = appSettings.lastUpdate;
        }
        Logger.info("getGpsHintAndQuestionByEmail", "emailMd5:" + emailMD5 + " userId:" + userId);
        clientInstance.getSecretQuestions(0, 11, emailMD5, userId);
    }

    public final void initContent() {
        appSettings = AppState.getInstance(this);
        userRecord = appSettings.getAccount();
        // The title is one of four strings, chosen by whether the user is authenticated and
        // whether rewrite mode or an active call applies.
        if (appSettings.isAuthed) {
            if (SessionState.isRewriteMode() || appSettings.isCallActive) {
                titleView.setText(getResources().getString(R.string.rewrite_Key_5104_master_password_login_box_warning_2_link));
            } else {
                titleView.setText(getResources().getString(R.string.Key_5104_master_password_login_box_warning_2_link));
            }

        } else {
            if (SessionState.isRewriteMode() || appSettings.isCallActive) {
                titleView.setText(getString(R.string.rewrite_Key_5283_forget_master_password));
            } else {
                titleView.setText(getString(R.string.Key_5283_forget_master_password));
            }
        }

        long kexinId = getIntent().getLongExtra("kexinId", 0);
        long userId = getIntent().getLongExtra("userID", 0);

        // jucore must be set here, because onResume registers callbacks on it and onPause
        // unregisters them.
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();

        // In rewrite mode or during a call, the alert email line and the forgot-email link are
        // hidden, and a different prompt is shown.
        if (SessionState.isRewriteMode() || appSettings.isCallActive) {
            alertEmailView.setVisibility(View.GONE);
            alertTitleView.setText(getString(R.string.rewrite_Key_5296_enter_master_email));
            forgotEmailView.setVisibility(View.GONE);

        } else {
            alertTitleView.setText(getString(R.string.Key_5188_forget_master_password_note));
        }

    }


    public final void registerSecureQuestionReceiver() {
        IntentFilter intentFilter = new IntentFilter("ws.cysano.im.model.constant.GET.SECURE_QUESTION_GPS_HINT");
        registerReceiver(secureQuestionReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Once the callback is removed, server events stop reaching the handler while the activity
        // is paused.
        jucore.unRegistInstCallback();
        unregisterReceiver(secureQuestionReceiver);
    }


    /**
     * Holds the activity through a SoftReference and returns early if the activity has been
     * collected or is finishing, so late server events are dropped.
     */
    private static class ResetPasswordHandler extends Handler {

        public SoftReference<ReSetSuperPasswordFirstActivity> activityRefs;

        public ResetPasswordHandler(ReSetSuperPasswordFirstActivity activity) {
            activityRefs = new SoftReference<ReSetSuperPasswordFirstActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ReSetSuperPasswordFirstActivity activity = activityRefs.get();
            if (activity == null || activity.isFinishing()) return;

            switch (msg.what) {
                // The connect reply carries a ClientConnectedIndication under "connect", and
                // result 0 means connected. Both the reconnect and the deferred email check can
                // fire on the same success.
                case 100000:
                    //连接Server返回
                    Bundle data = msg.getData();
                    ClientConnectedIndication connected = (ClientConnectedIndication) data
                            .getSerializable("connect");

                    if (connected.result == 0) {
                        if (activity.shouldReconnect) {
                            activity.handler.postDelayed(activity.reconnectRunnable, 0);
                        }

                        if (activity.connectRequested) {
                            runFirstEmailCheck(activity);
                        }

                    } else {
                        //timeout
                        GaReporter.logEventIfNotNull(activity, "bind email", "忘记密码_下一步网络连接失败事件", null, 0);
                        CustomDialog dialog = new CustomDialog(activity);
                        dialog.setTitle(R.string.timeout_title);
                        dialog.showMessageResource(R.string.timeout_content);
                        dialog.showSingleButton(R.string.ok, null);
                        dialog.show();

                    }
                    break;

                //接口调用超时消息
                case 16:
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.dismiss();
                    }
                    CustomDialog dialog = new CustomDialog(activity);
                    dialog.setTitle(R.string.timeout_title);
                    dialog.showMessageResource(R.string.timeout_content);
                    dialog.showSingleButton(R.string.ok, null);
                    dialog.show();
                    GaReporter.logEventIfNotNull(activity, "bind email", "忘记密码_下一步网络连接失败事件", null, 0);
                    break;
                // Only errorCode -1, -2 and -99 count as connection failures; other codes are
                // ignored here.
                case 100002:
                    int errorCode = msg.getData().getInt("errorCode");
                    if (errorCode == -1 || errorCode == -2
                            || errorCode == -99) {
                        triggerConnectError(activity);
                        //网络连接失败
                        GaReporter.logEventIfNotNull(activity, "bind email", "忘记密码_下一步网络连接失败事件", null, 0);
                    }
                    break;

                // Reply to CheckActivaterUser. A non-zero arg1 is handled as a rejection, and zero
                // means the email matched an account.
                case 27:
                    if (msg.arg1 != 0) {
                        if (1 == getCheckStep(activity)) {
                            runSecondEmailCheck(activity);
                        } else {
                            if (getLoadingDialog(activity) != null && getLoadingDialog(activity).isShowing()) {
                                getLoadingDialog(activity).dismiss();
                            }

                            showDialogFor(activity, 0);
                        }

                    } else {
                        // Example: a bound id of 42 with a reply of 42 goes on, a reply of 77
                        // shows dialog 0, and a bound id of 0 accepts any reply.
                        setTargetUserId(activity, msg.getData().getLong("userID"));
                        long boundUserId = getAppSettings(activity).getAccount().userId;

                        if (boundUserId != getTargetUserId(activity) && 0 != boundUserId) {
                            if (getLoadingDialog(activity) != null && getLoadingDialog(activity).isShowing()) {
                                getLoadingDialog(activity).dismiss();
                            }
                            showDialogFor(activity, 0);
                        } else {
                            // lastUpdate must be stored before the query, because
                            // querySecretQuestions falls back to it when the client user id is 0.
                            getAppSettings(activity).lastUpdate = getTargetUserId(activity);
                            getAppSettings(activity).accountName = getEmail(activity);
                            runSecretQuestionQuery(activity);
                        }
                    }
                    break;
                // Handled like a connection failure, so it counts toward retryCount.
                case 19:
                    triggerConnectError(activity);
                    GaReporter.logEventIfNotNull(activity, "bind email", "忘记密码_下一步网络连接失败事件", null, 0);
                    break;
                // Starts the secret-question query only when shouldReconnect is set.
                case 5:
                    if (isShouldReconnect(activity)) {
                        getAppSettings(activity).accountName = getEmail(activity);
                        runSecretQuestionQuery(activity);
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * These static helpers let the nested handler read and call the activity's members; each one
     * only forwards.
     */
    public static void triggerConnectError(ReSetSuperPasswordFirstActivity activity) {
        activity.handleConnectError();
    }

    public static boolean isConnectRequested(ReSetSuperPasswordFirstActivity activity) {
        return activity.connectRequested;
    }

    public static void runPingAndConnect(ReSetSuperPasswordFirstActivity activity) {
        activity.pingAndConnect();
    }

    public static LoadingDialog getLoadingDialog(ReSetSuperPasswordFirstActivity activity) {
        return activity.loadingDialog;
    }

    public static void runFirstEmailCheck(ReSetSuperPasswordFirstActivity activity) {
        activity.sendEmailCheck();
    }

    public static AppState getAppSettings(ReSetSuperPasswordFirstActivity activity) {
        return activity.appSettings;
    }

    public static String getEmail(ReSetSuperPasswordFirstActivity activity) {
        return activity.email;
    }

    public static boolean isShouldReconnect(ReSetSuperPasswordFirstActivity activity) {
        return activity.shouldReconnect;
    }

    public static void runSecretQuestionQuery(ReSetSuperPasswordFirstActivity activity) {
        activity.querySecretQuestions();
    }

    public static void showDialogFor(ReSetSuperPasswordFirstActivity activity, int id) {
        activity.showAlertDialog(id);
    }

    /**
     * Handles ids 0, 4, 5, 6 and 10; any other id builds a dialog but never shows it. Only id 5's
     * button has a listener, and id 6 shows two buttons with no listeners.
     */
    public final void showAlertDialog(int id) {
        if (isFinishing()) return;
        CustomDialog dialog = new CustomDialog(ReSetSuperPasswordFirstActivity.this);

        switch (id) {
            case 0:
                dialog.setTitle(R.string.info);
                dialog.showMessageResource(R.string.Key_5251_not_your_email);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;
            case 4:
                dialog.setTitle(R.string.my_account_login_connection_out);
                dialog.showMessageResource(R.string.my_account_login_connection_check);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
                break;

            case 5://远程连接失败
                dialog.setTitle(R.string.net_error_title2);
                dialog.showMessageResource(R.string.net_error2);
                dialog.showSingleButton(R.string.ok, new ResetFirstClickListener(this));
                dialog.show();
                break;

            case 6: //Local Error
                dialog.setTitle(R.string.net_error_title2);
                dialog.showMessageResource(R.string.net_error3);
                dialog.setNegativeButton(R.string.ok, null);
                dialog.setPositiveButton(R.string.report, null);
                dialog.show();
                break;

            case 10:
             dialog.setTitle(R.string.Key_5298_what_email);
             dialog.showMessageResource(R.string.Key_5297_that_email);

             dialog.showSingleButton(R.string.ok,null);
             dialog.show();
                break;
        }

    }

    public static long setTargetUserId(ReSetSuperPasswordFirstActivity activity, long targetUserId) {
        activity.targetUserId = targetUserId;
        // Returns the value it stored, which lets a caller chain it.
        return targetUserId;
    }

    public static long getTargetUserId(ReSetSuperPasswordFirstActivity activity) {
        return activity.targetUserId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK is acted on: the result is passed up and this step
        // closes. Other results are ignored.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    public static int getCheckStep(ReSetSuperPasswordFirstActivity activity) {
        return activity.checkStep;
    }

    public static void runSecondEmailCheck(ReSetSuperPasswordFirstActivity activity) {
        activity.sendSecondEmailCheck();
    }


    //return the order of i, if i not suitable.return 0
    public int matchHashedIndex(String hash) {
        // Tries i from 0 to 19, hashing the decimal text of i twice with MD5Digest. A match at i =
        // 0 and no match both return 0.
        for (int i = 0; i < 20; i++) {
            String md5 = clientInstance.MD5Digest(i + "");
            md5 = clientInstance.MD5Digest(md5);
            if (md5.equals(hash)) {
                return i;
            }
        }
        return 0;
    }

    public final boolean isValidEmail(String email) {
        Pattern emailPattern = Pattern.compile("^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");

        Matcher emailMatcher = emailPattern.matcher(email);
        if (!emailMatcher.matches()) {
            return false;
        }
        return true;
    }

}
