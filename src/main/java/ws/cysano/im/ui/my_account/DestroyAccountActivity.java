/*
 * Deletes the user's account and returns the app to the welcome screen. The delete button passes a
 * repeated-click guard and a network check, resets two check flags, and posts message 9 to
 * DestroyAccountHandler. That handler and the client callback registered on resume work with this
 * activity through static accessors: computeDestroyState merges the flags, and
 * clearAccountAndLogout tears everything down. onResume must call initAccount before registering
 * the callback, because that is where jucore is assigned.
 */
package ws.cysano.im.ui.my_account;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.crashlytics.android.Crashlytics;

import app.broadcast.AccountReset;
import app.core.ActivityStack;
import app.core.AppState;
import app.core.AlertHelper;
import app.model.net.AppPaths;
import app.guide.ConsentManager;
import app.guide.ConsentPrefs;
import app.profile.UserProfile;
import app.account.listeners.DestroyAccountHandler;
import app.chat.emoticon.NetworkErrorHelper;
import app.util.AppInstalledUtil;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.login_registe.WelcomeActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Deletes the current account and its data, then returns to the welcome screen.
 */
public class DestroyAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both flags are cleared by startDestroy and combined by computeDestroyState; nothing in this
     * class sets them to true.
     */
    public boolean emailChecked;
    public boolean superPasswordChecked;

    public LoadingDialog progressDialog;

    public AppState account;
    public UserProfile accountSettings;
    public Jucore jucore;

    /**
     * Receives message 9 from startDestroy and is also given to the client callback.
     * startCoreService makes it AccountReset's uiHandler.
     */
    public Handler handler = new DestroyAccountHandler(this);

    public static AppState accountOf(DestroyAccountActivity activity) {
        return activity.account;
    }

    public static int destroyStateOf(DestroyAccountActivity activity) {
        return activity.computeDestroyState();
    }

    public static void finishDestroy(DestroyAccountActivity activity) {
        activity.clearAccountAndLogout();
    }

    public static LoadingDialog progressDialogOf(DestroyAccountActivity activity) {
        return activity.progressDialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK closes this screen as well.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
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
            case R.id.destroy_account_back_btn:
                SoftKeyboardUtil.hideSoftKeyboard(this);
                finish();
                break;

            case R.id.destroy_account_btn:
                // A repeated tap or a missing network connection ends the click here without
                // starting the deletion.
                if (ClickGuard.isRepeatedClick()) {
                    return;
                }
                if (!NetworkErrorHelper.checkNetwork(this)) {
                    return;
                }
                startDestroy();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the app is not ready, onCreate returns without inflating the layout or creating the
        // progress dialog.
        if (!super.isAppReady()) {
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.destroy_account);
        createProgressDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // jucore comes from initAccount in onResume; this removes the callback that onResume
        // registered.
        jucore.unRegistInstCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        initAccount();

        if (AppInstalledUtil.isVaultPackage(this)) { // if vault package
            MyVaultClientInstCallback vaultMyClientInstCallback = new MyVaultClientInstCallback(this);
            vaultMyClientInstCallback.registHandler(handler);
            jucore.registInstCallback(vaultMyClientInstCallback);
        }
        else {
            MyClientInstCallback myClientInstCallback = new MyClientInstCallback(this);
            myClientInstCallback.registHandler(handler);
            jucore.registInstCallback(myClientInstCallback);
        }
    }

    public void startDestroy() {
        emailChecked = false;
        superPasswordChecked = false;

        Message message = handler.obtainMessage();
        // The number 9 is the message code that DestroyAccountHandler acts on to begin deletion.
        message.what = 9;
        handler.sendMessage(message);

        // Replaces the dialog from onCreate with one that cannot be cancelled; this method does
        // not show it.
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
    }

    public final void clearAccountAndLogout() {
        // Relies on progressDialog being non-null, which onCreate or startDestroy guarantees.
        progressDialog.dismiss();
        NotificationManager notMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notMgr.cancel(0); // cancel notification
        Intent intent = new Intent();
        intent.setClass(this, CMCoreService.class);
        stopService(intent);

        account.getGroupManager().clear(); // release group
        account.isInitialized = false;

        // All activities are finished before the temporary vault path is deleted and the app data
        // is cleared.
        ActivityStack.getInstance().finishAll();
        FileUtils.deletePath(AppPaths.TEMP_PATH_FOR_VAULT);

        AlertHelper.reset();
        account.cleanAllData(true);
        // From here on accountOf returns null, and this method cannot run a second time without a
        // NullPointerException.
        account = null;
        Crashlytics.log("DestroyAccountActivity  Disconnect");
        // The client disconnects only after local data has been cleaned.
        Jucore.getInstance().getClientInstance().Disconnect();

        // When consent applies, the consent state is reset so it is requested again.
        if (ConsentManager.getInstance().isConsentRelevant()) {
            ConsentManager.getInstance().loaded = true;
            ConsentPrefs.setRequestConsented(false);
        }

        Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
        startActivity(welcomeIntent);
    }

    // 1: email checked, 2: super password checked, 3: both
    public final int computeDestroyState() {
        // Bit-style sum of the two flags: email only gives 1, super password only gives 2, both
        // give 3, and neither gives 0.
        int destroyState = 0;
        if (emailChecked) {
            destroyState += 1;
        }
        if (superPasswordChecked) {
            destroyState += 2;
        }
        return destroyState;
    }

    public final void initAccount() {
        account = AppState.getOrCreate(this);
        accountSettings = account.getAccount();
        jucore = Jucore.getInstance();
    }

    public final void createProgressDialog() {
        progressDialog = new LoadingDialog(this);
    }

    /**
     * Creates a non-cancellable dialog only if none exists, then shows it. It points
     * AccountReset.uiHandler at this activity's handler and starts CMCoreService with the given
     * moveType and service_access 2.
     */
    public void startCoreService(int moveType) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        AccountReset.uiHandler = handler;
        Intent intent = new Intent(this, CMCoreService.class);
        intent.putExtra("moveType", moveType);
        intent.putExtra("service_access", 2);
        startService(intent);
    }
}
