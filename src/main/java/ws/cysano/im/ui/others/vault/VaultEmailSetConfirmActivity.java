/*
 * Confirms a new email for the signed-in account and submits it to the server as a profile update.
 * A confirm tap branches on FileUtils.getConnectState. When online it submits at once. When
 * offline it shows a loading dialog, marks emailSubmitted and schedules a one-shot
 * EmailTimeoutTask while a connection or registration is started. With no network it shows an
 * error dialog. The vault client callback is registered with this screen's handler in onResume and
 * unregistered in onPause. initServices must run after initViews, because it writes the received
 * email into emailText.
 */
package ws.cysano.im.ui.others.vault;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.core.AppState;
import app.profile.UserProfile;
import app.vault.callbacks.EmailConfirmNetErrorTask;
import app.vault.callbacks.EmailConfirmTimeOutTask;
import app.vault.callbacks.EmailSetConfirmHandler;
import app.vault.callbacks.EmailSetConfirmReceiver;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.util.RegisterUtil;
import ws.cysano.sentry.R;

public class VaultEmailSetConfirmActivity extends BaseActivity implements View.OnClickListener{
    public static String TAG = "VaultEmailSetConfirmActivity";

    public Button confirmButton;// confirm button
    public Button backButton;// back button
    public LoadingDialog progressDialog;

    public Jucore jucore = null;
    public IClientInstance clientInstance = null;
    public AppState appConfig;

    /**
     * Read from the email intent extra in initServices; it stays null if the extra is absent.
     */
    public String email;// setted email
    /**
     * Filled by submitEmail with the account's email as it was before being overwritten.
     */
    public String oldEmail;// previous email

    public UserProfile userProfile;// user profile
    /**
     * Set true only in the offline branches of onClick, where submission waits for a connection;
     * the online branch calls submitEmail directly without setting it.
     */
    public boolean emailSubmitted;// email submitted

    public TextView emailText;

    /**
     * Created in initServices and cancelled and nulled in onDestroy.
     */
    public Timer timer;
    public EmailTimeoutTask timeoutTask;

    public BroadcastReceiver resultReceiver = new EmailSetConfirmReceiver(this);
    public Handler handler = new EmailSetConfirmHandler(this);

    public static LoadingDialog getProgressDialog(VaultEmailSetConfirmActivity activity) {
        return activity.progressDialog;
    }

    public static void callShowSuccessDialog(VaultEmailSetConfirmActivity activity) {
        activity.showSuccessDialog();
    }

    public static EmailTimeoutTask getTimeoutTask(VaultEmailSetConfirmActivity activity) {
        return activity.timeoutTask;
    }

    public static void callDismissProgressDialog(VaultEmailSetConfirmActivity activity) {
        activity.dismissProgressDialog();
    }

    public static boolean isEmailSubmitted(VaultEmailSetConfirmActivity activity) {
        return activity.emailSubmitted;
    }

    public static void callSubmitEmail(VaultEmailSetConfirmActivity activity) {
        activity.submitEmail();
    }

    public static UserProfile getUserProfile(VaultEmailSetConfirmActivity activity) {
        return activity.userProfile;
    }

    public static String getOldEmail(VaultEmailSetConfirmActivity activity) {
        return activity.oldEmail;
    }

    public static String getTag() {
        return TAG;
    }

    public static EmailTimeoutTask setTimeoutTask(VaultEmailSetConfirmActivity activity, EmailTimeoutTask timeoutTask) {
        activity.timeoutTask = timeoutTask;
        return timeoutTask;
    }

    /**
     * Runs once on the Timer thread. It acts only while the loading dialog is showing and the
     * activity is not finishing, then calls showSuccessDialog, which posts EmailConfirmTimeOutTask
     * to the UI thread.
     */
    public class EmailTimeoutTask extends TimerTask {
        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
                Logger.info(TAG, "task time out");
                showSuccessDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.notification_email_set_confirm);

        initViews();
        initServices();
    }

    @Override
    public void onDestroy() {
        // The timer and task are cancelled before super.onDestroy so a pending timeout cannot fire
        // on a destroyed screen; unregisterPage pairs with registerPage in initServices.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeoutTask != null) {
            try {
                timeoutTask.cancel();
                timeoutTask = null;
            } catch (Exception e) {
                Logger.info(TAG, "task cancell:" + e.toString());
            }
        }
        FileUtils.unregisterPage();
        super.onDestroy();
    }

    public final void initViews() {
        confirmButton = (Button) findViewById(R.id.email_set_confirm_button_layout);
        confirmButton.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.email_set_confirm_back_btn);
        backButton.setOnClickListener(this);

        emailText = (TextView)findViewById(R.id.email_set_confirm_emailtext);
    }

    public final void initServices() {
        appConfig = AppState.getInstance();

        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();

        FileUtils.registerPage();
        FileUtils.setNeedConnect(true);

        // get info from previous activity
        Intent intent = this.getIntent();
        // getIntent is checked for null before the email extra is read and shown.
        if (intent!=null) {
            email = intent.getStringExtra("email");
            emailText.setText(email);
        }
        progressDialog = new LoadingDialog(this);
        timer = new Timer();
    }

    @Override
    public void onClick(View v) {
        // Only confirm has a repeat guard; a back tap finishes at once.
        switch (v.getId()) {
            case R.id.email_set_confirm_back_btn:
                this.finish();
                break;
            case R.id.email_set_confirm_button_layout:
                if (ClickGuard.isRepeatClick(3000, R.id.email_set_confirm_button_layout)) {
                    return;
                }
                // Values other than 1 to 4 match no case and leave the tap without effect.
                int netStatus = FileUtils.getConnectState();
                switch (netStatus) {
                    case 1: // online
                        submitEmail();
                        break;
                    case 3: // offline, registered
                        Logger.info(TAG, "not online, but has regist");
                        showProgressDialog();
                        // Waits 10 * 1000 = 10000 ms for the connection; if the dialog is still up
                        // by then, EmailTimeoutTask dismisses it.
                        emailSubmitted = true;
                        // set timeout
                        timeoutTask = new EmailTimeoutTask();
                        timer.schedule(timeoutTask, 10 * 1000);

                        FileUtils.setNeedConnect(true);
                        break;
                    case 2: // offline, not registered
                        Logger.info(TAG, "not online, not regist");
                        showProgressDialog();
                        // Not registered: waits 20 * 1000 = 20000 ms while registration runs.
                        emailSubmitted = true;

                        // set timeout
                        timeoutTask = new EmailTimeoutTask();
                        timer.schedule(timeoutTask, 20 * 1000);

                        Logger.info("EmailSetConfirmActivity", "registerProcess");
                        RegisterUtil.initialize(this);

                        break;
                    case 4: // no network
                        Logger.info(TAG, "has not net work");
                        showNetworkErrorDialog();
                        break;
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so callbacks reach handler only while this screen is resumed.
        jucore.unRegistInstCallback();

    }

    @Override
    public void onResume() {
        super.onResume();
        // A new callback is built on every resume and registered with Jucore, replacing the one
        // removed in onPause.
        MyVaultClientInstCallback clientCallback = new MyVaultClientInstCallback(this);
        clientCallback.registHandler(handler);
        jucore.registInstCallback(clientCallback);
    }

    public final void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing() && !this.isFinishing()) {
            progressDialog.show();
        }
    }

    public final void showNetworkErrorDialog() {
        runOnUiThread(new EmailConfirmNetErrorTask(this));
    }

    public final void showSuccessDialog() {
        runOnUiThread(new EmailConfirmTimeOutTask(this));
    }

    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    public final void submitEmail() {
        // Each call takes a fresh cookie and tag and records the cookie-to-tag pair in AppState's
        // command map, which is written back with setCommandMap after the put.
        long cookie = CmdCookieAndTag.getIncCmdCookie();
        int tag = CmdCookieAndTag.getIncCmdTag();
        // map cookie--tag
        Map<Long, Integer> commandMap = appConfig.getCommandMap();
        commandMap.put(cookie, tag);
        appConfig.setCommandMap(commandMap);

        this.userProfile = appConfig.getAccount();
        // The previous email is saved before the account email is overwritten. The profile with
        // the new email is then converted and sent through UpdateMyProfile with the same cookie
        // and tag.
        oldEmail = userProfile.email;
        userProfile.email = email;
        UserProfileInfo myProfileInfo = userProfile.toProfileInfo();
        clientInstance.UpdateMyProfile(cookie, tag, myProfileInfo);
        Logger.debug(TAG, "setEmail" + " clientInstance.UpdateMyProfile");
    }
}
