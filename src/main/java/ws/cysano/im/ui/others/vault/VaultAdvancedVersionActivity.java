/*
 * Shows the premium-feature screen for the vault area, opens each feature's settings page and
 * starts a purchase. A buy tap branches on FileUtils.getConnectState. When online it goes straight
 * to choosing a payment method. When offline it shows a loading dialog and arms a one-shot
 * PayTimeoutTask on a java.util.Timer while a connection or registration is started. With no
 * network it shows an error dialog. Purchase state is read from PremiumFeatureTypes by
 * showPendingTransactionStatus, at creation and after the card flow returns with request code 101.
 * Static accessors that take the activity as an argument expose its fields and steps, and the
 * receiver, handler and dialog listener are each built with this activity.
 */
package ws.cysano.im.ui.others.vault;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import app.analytics.GaReporter;
import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.countrycode.IntPair;
import app.ui.dialog2.CustomDialog;
import app.vault.callbacks.NetErrorDialogTask;
import app.vault.callbacks.PayTimeoutDialogTask;
import app.vault.callbacks.VaultActivityDialogListener;
import app.vault.callbacks.VaultActivityHandler;
import app.vault.callbacks.VaultActivityReceiver;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.AppInstalledUtil;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.purchase.PayMainActivity;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.applockmanager.AppLockManagerActivity;
import ws.cysano.im.ui.others.advancedversion.AdvancedVerSetActivity;
import ws.cysano.im.ui.purchase.vault.VaultBrainTreePurchaseActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.util.RegisterUtil;
import ws.cysano.sentry.R;

public class VaultAdvancedVersionActivity extends BaseActivity implements View.OnClickListener {
    public static String TAG = "VaultAdvancedVersionActivity";

    // UI
    public TextView tipText;
    public Button buyButton;

    public RelativeLayout hideLayout;
    public ImageView line4Image;
    public TextView pendingText;

    /**
     * Starts true and is cleared by updateVersionView when the features are purchased, or by the
     * pending branch of showPendingTransactionStatus. onCreate reads it after that call to decide
     * whether to ask FileUtils for a connection.
     */
    public boolean needsPurchase = true;
    /**
     * Lets showPendingTransactionDialog show its dialog at most once per activity instance; the
     * first pending result clears it whatever its reason value.
     */
    public boolean showPendingTip = true;

    /**
     * Static, so it is shared by all instances: onCreate sets it false and onDestroy sets it true,
     * and isActivityDestroyed reports whichever of those writes came last.
     */
    public static boolean activityDestroyed;
    public LoadingDialog progressDialog;

    public String pendingToken;
    public String email;
    /**
     * Set true when an offline buy tap starts waiting for the server; cleared by
     * choosePaymentMethod and by PayTimeoutTask when it fires.
     */
    public boolean payInProgress = false;

    public PayTimeoutTask timeoutTask;
    /**
     * Created in initViews; cancelTimeoutTask cancels and nulls it, which is why the offline buy
     * branches rebuild it before scheduling.
     */
    public Timer timer;

    public BroadcastReceiver resultReceiver = new VaultActivityReceiver(this);
    public DialogInterface.OnClickListener paymentMethodListener = new VaultActivityDialogListener(this);
    public Handler handler = new VaultActivityHandler(this);
    public MyVaultClientInstCallback clientCallback;

    public static LoadingDialog getProgressDialog(VaultAdvancedVersionActivity activity) {
        return activity.progressDialog;
    }

    public static boolean isPayInProgress(VaultAdvancedVersionActivity activity) {
        return activity.payInProgress;
    }

    public static String getPendingToken(VaultAdvancedVersionActivity activity) {
        return activity.pendingToken;
    }

    public static void callShowTransactionFailedDialog(VaultAdvancedVersionActivity activity) {
        activity.showTransactionFailedDialog();
    }

    public static void callShowPendingTransactionStatus(VaultAdvancedVersionActivity activity) {
        activity.showPendingTransactionStatus();
    }

    public static PayTimeoutTask getTimeoutTask(VaultAdvancedVersionActivity activity) {
        return activity.timeoutTask;
    }

    public static void callDismissProgressDialog(VaultAdvancedVersionActivity activity) {
        activity.dismissProgressDialog();
    }

    public static void callChoosePaymentMethod(VaultAdvancedVersionActivity activity) {
        activity.choosePaymentMethod();
    }

    public static void callPayWithCreditCard(VaultAdvancedVersionActivity activity) {
        activity.payWithCreditCard();
    }

    public static void callPayWithPaypal(VaultAdvancedVersionActivity activity) {
        activity.payWithPaypal();
    }

    public static String getEmail(VaultAdvancedVersionActivity activity) {
        return activity.email;
    }

    public static boolean isActivityDestroyed() {
        return activityDestroyed;
    }

    /**
     * Like the other static setters here, stores the value on the given activity and returns that
     * same value unchanged.
     */
    public static String setPendingToken(VaultAdvancedVersionActivity activity, String pendingToken) {
        activity.pendingToken = pendingToken;
        return pendingToken;
    }

    public static String setEmail(VaultAdvancedVersionActivity activity, String email) {
        activity.email = email;
        return email;
    }

    public static boolean setPayInProgress(VaultAdvancedVersionActivity activity, boolean payInProgress) {
        activity.payInProgress = payInProgress;
        return payInProgress;
    }

    public static PayTimeoutTask setTimeoutTask(VaultAdvancedVersionActivity activity, PayTimeoutTask timeoutTask) {
        activity.timeoutTask = timeoutTask;
        return timeoutTask;
    }

    /**
     * Runs once on the Timer's background thread after the scheduled delay. It acts only while the
     * loading dialog is still up and the activity is not finishing, so a dialog already dismissed
     * by another path turns the timeout into a no-op. The failure dialog itself is posted to the
     * UI thread by showTransactionFailedDialog.
     */
    public class PayTimeoutTask extends TimerTask {
        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
                payInProgress = false;

                Logger.info(TAG, "task time out");
                showTransactionFailedDialog();
            }
        }
    }

    /**
     * Must run after setContentView, because every lookup reads the inflated layout. It also
     * creates the loading dialog and the Timer used by the buy flow. When AppInstalledUtil reports
     * premium disabled, the hide row and the line_4 image are removed from the layout.
     */
    public final void initViews() {
        tipText = (TextView) findViewById(R.id.mid_text_view);
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.filter_layout).setOnClickListener(this);
        findViewById(R.id.voicemail_layout).setOnClickListener(this);
        findViewById(R.id.emoji_layout).setOnClickListener(this);
        findViewById(R.id.vault_layout).setOnClickListener(this);
        findViewById(R.id.psw_layout).setOnClickListener(this);
        findViewById(R.id.applock_layout).setOnClickListener(this);
        findViewById(R.id.locksrcn_layout).setOnClickListener(this);
        findViewById(R.id.hide_layout).setOnClickListener(this);

        hideLayout = (RelativeLayout) findViewById(R.id.hide_layout);
        hideLayout.setOnClickListener(this);
        line4Image = (ImageView) findViewById(R.id.line_4);

        buyButton = (Button) findViewById(R.id.buy_button);
        buyButton.setOnClickListener(this);

        // pending transaction
        pendingText = (TextView) findViewById(R.id.transaction_pending);

        progressDialog = new LoadingDialog(this);

        timer = new Timer();

        if (AppInstalledUtil.isPremiumDisabled(this)) {
            hideLayout.setVisibility(View.GONE);
            line4Image.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, since Android rejects window
        // feature requests once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activityDestroyed = false;
        setContentView(R.layout.vault_advanced_version_layout);

        initViews();

        FileUtils.registerPage();
        // Runs before the needsPurchase check below, so a purchased or pending state found here
        // stops the connect request.
        showPendingTransactionStatus();

        if (needsPurchase) {
            FileUtils.setNeedConnect(true);
        }

        // register receiver
        registerResultReceiver();

        ((KexinApp) getApplication()).setHandler(handler);
        // The callback is built once per instance; onResume registers the handler on it again each
        // time the screen comes back.
        this.clientCallback = new MyVaultClientInstCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityDestroyed = true;
        // Resets three shared AppState flags to false on every destroy of this screen.
        AppState.getInstance().isRefreshing = false;
        AppState.getInstance().isLinked = false;
        AppState.getInstance().isTracked = false;

        // Cancelling the timer here keeps a pending PayTimeoutTask from firing after destruction.
        cancelTimeoutTask();

        // unregisterReceiver throws if the receiver is not registered; the catch logs that case
        // instead of letting it crash onDestroy.
        try {
            FileUtils.unregisterPage();
            unregisterReceiver(resultReceiver);
        } catch (Exception e) {
            Logger.info(TAG, "unregist " + e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ClickGuard.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        clientCallback.registHandler(handler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code passed by payWithCreditCard. The payWithPaypal flow uses
        // startActivity, so its return does not arrive here. Other codes and non-OK results are
        // ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // refresh the purchase status
            showPendingTransactionStatus();
        }
    }

    @Override
    public void onClick(View v) {
        // Applies to every button: a click flagged by isFastClick is dropped before the id is
        // examined.
        if (ClickGuard.isFastClick()) {
            return;
        }

        // Settings rows open AdvancedVerSetActivity with their PageIndex: locksrcn 0, hide 1,
        // vault 4, psw 5. The filter, voicemail and emoji rows have listeners but fall to default
        // and do nothing.
        switch (v.getId()) {
        case R.id.back_button:
            this.finish();
            break;
        case R.id.psw_layout:
            openAdvancedSettings(5);
            break;
        case R.id.vault_layout:
            openAdvancedSettings(4);
            break;
        case R.id.applock_layout:
            Intent intent = new Intent();
            intent.setClass(this, AppLockManagerActivity.class);
            startActivity(intent);
            break;
        case R.id.hide_layout:
            openAdvancedSettings(1);
            break;
        case R.id.locksrcn_layout:
            openAdvancedSettings(0);
            break;
        case R.id.buy_button:
            // A second guard that applies only to the buy button, keyed on its id with the
            // argument 3000.
            if (ClickGuard.isRepeatClick(3000, R.id.buy_button)) {
                return;
            }

            // States 1 to 4 are handled below; any other value leaves the tap without effect.
            int state = FileUtils.getConnectState();

            switch (state) {
            case 1: // online
                Logger.info("AdvancedVersionActivity", "pay btn clicked! server is on line");
                choosePaymentMethod();
                break;
            case 2: // offline, not registered
                Logger.info("AdvancedVersionActivity", "pay btn clicked\uff0cnot online, not regist");
                // Offline and not registered: shows the loading dialog, schedules PayTimeoutTask
                // for 20 * 1000 = 20000 ms and then starts registration. If nothing dismisses the
                // dialog first, the timeout shows the failed-transaction dialog.
                payInProgress = true;
                showProgressDialog();

                // set timeout
                timeoutTask = new PayTimeoutTask();
                // cancelTimeoutTask nulls the timer, so it is rebuilt here; a cancelled
                // java.util.Timer cannot accept new tasks.
                if (timer == null) {
                    timer = new Timer();
                }
                timer.schedule(timeoutTask, 20 * 1000);

                Logger.info("AdvancedVersionActivity", "registerProcess");
                RegisterUtil.initialize(this);
                break;
            case 3: // offline, registered
                Logger.info("AdvancedVersionActivity", "pay btn clicked\uff0cnot online, but has regist");
                // Registered but offline: the same wait as above with a 15 * 1000 = 15000 ms
                // timeout, and only a connection request instead of registration.
                payInProgress = true;
                showProgressDialog();

                // set timeout
                timeoutTask = new PayTimeoutTask();
                if (timer == null) {
                    timer = new Timer();
                }
                timer.schedule(timeoutTask, 15 * 1000);
                FileUtils.setNeedConnect(true);
                break;
            case 4: // no network
                Logger.info("AdvancedVersionActivity", "pay btn clicked! has not net work");
                showNoNetworkDialog();
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Either starts the payWithAlipay receipt request directly or shows a chooser built from the
     * private_paymethod_choose array, whose selection goes to paymentMethodListener. payInProgress
     * is cleared in both cases once the choice has started.
     */
    public final void choosePaymentMethod() {
        if (FileUtils.isAlipayUser(this)) {
            // alipay
            payWithAlipay();
        } else {
            String[] myItems = getResources().getStringArray(R.array.private_paymethod_choose);
            new AlertDialog.Builder(this).setTitle(R.string.private_payment_method).setItems(myItems, paymentMethodListener).show();
        }
        payInProgress = false;
    }

    public final void showProgressDialog() {
        // Skips the call when the dialog is already showing or the activity is finishing, so
        // repeated calls do not stack dialogs.
        if (progressDialog != null && !progressDialog.isShowing() && !this.isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Both dialog helpers post a Runnable with runOnUiThread, so they can be called from the Timer
     * thread or a callback thread.
     */
    public final void showNoNetworkDialog() {
        runOnUiThread(new NetErrorDialogTask(this));
    }

    public final void showTransactionFailedDialog() {
        runOnUiThread(new PayTimeoutDialogTask(this));
    }

    /**
     * When purchased, hides the buy button and pending text and shows tip1. Otherwise only the tip
     * text and colour change, and the button's visibility is left as it is.
     */
    public final void updateVersionView() {
        if (PremiumFeatureTypes.isPurchased()) {
            // premium features already purchased
            needsPurchase = false;
            buyButton.setVisibility(View.GONE);
            tipText.setText(R.string.advan_ver_tip1);
            tipText.setTextColor(this.getResources().getColor(R.color.micro_black));
            pendingText.setVisibility(View.GONE);
        } else {
            tipText.setText(R.string.advan_ver_tip3);
            tipText.setTextColor(this.getResources().getColor(R.color.micro_black));
        }
    }

    public final void payWithAlipay() {
        GaReporter.logInstallOnce(this, "pay_alipay_ga", "Vault Pay", "pay_alipay", null);

        // Sends a receipt request for the new plan id through the client instance and opens no
        // screen of its own.
        Jucore.getInstance().getClientInstance().GetNewProductReceipt(0L, 0, "CM_AND_IAP_NEW_PREMIUM_FEATURES_PART1", FileUtils.getPrice(10), 1L, "CN", 0, "");
    }

    public final void payWithCreditCard() {
        GaReporter.logInstallOnce(this, "pay_credit_card_ga", "Vault Pay", "pay_credit_card", null);

        // Started for result with code 101, so onActivityResult refreshes the purchase status when
        // this screen returns.
        Intent intent = new Intent(this, VaultBrainTreePurchaseActivity.class);
        intent.putExtra("planId", "CM_AND_IAP_NEW_PREMIUM_FEATURES_PART1");
        // test build
        if (Jucore.getInstance().getClientInstance().GetBuildType() == 1) {
            // Build type 1 sends the fixed price string 0.01 instead of the price from resources.
            intent.putExtra("price", "0.01");
        } else {
            intent.putExtra("price", getString(R.string.advan_ver_new_part1_price));
        }
        intent.putExtra("from", TAG);
        startActivityForResult(intent, 101);
    }

    public final void payWithPaypal() {
        GaReporter.logInstallOnce(this, "pay_paypal_ga", "Vault Pay", "pay_paypal_card", null);

        // Unlike the card path, this is started without a request code, so returning from it does
        // not refresh the status here.
        Intent intent = new Intent(this, PayMainActivity.class);
        intent.putExtra("planId", "CM_AND_IAP_NEW_PREMIUM_FEATURES_PART1");
        // test build
        if (Jucore.getInstance().getClientInstance().GetBuildType() == 1) {
            intent.putExtra("price", "0.01");
        } else {
            intent.putExtra("price", getString(R.string.advan_ver_new_part1_price));
        }
        intent.putExtra("receiver_user_id", "");
        // vault tag
        intent.putExtra("tag", 0);
        intent.putExtra("orderAction", "");
        this.startActivity(intent);
    }

    /**
     * Cancelling the Timer discards every task scheduled on it. The task is also cancelled and
     * both references are cleared, so a later buy tap builds fresh ones.
     */
    public final void cancelTimeoutTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeoutTask != null) {
            try {
                timeoutTask.cancel();
                timeoutTask = null;
            } catch (Exception e) {
                Logger.info(TAG, "task canceled:" + e.toString());
            }
        }
    }

    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The old plan id is checked first, and the new plan id is read only if the old state is
     * neither 7 nor 96125487. Example: old gives (7, 2), so transactStatus is 7 and reason is 2;
     * the pending dialog appears, the buy button hides and the tip turns red. If old gives (0, 5)
     * and new gives (96125487, 1), no dialog shows but the rest of the pending layout applies. If
     * neither matches, transactStatus stays -1 and only updateVersionView's result remains.
     */
    public final void showPendingTransactionStatus() {
        // Runs first so that the pending branch below can overwrite the tip text and visibility it
        // sets.
        updateVersionView();

        // check the old plan first, then the new one; 7 and 96125487 are pending states
        IntPair purcahseState = new IntPair();
        purcahseState = PremiumFeatureTypes.getPurchaseInfo("CM_AND_IAP_PREMIUM_FEATURES_PART1");
        boolean checkResult = false;
        if ((purcahseState.first == 7)
                || (purcahseState.first == 96125487)) {
            checkResult = true;
        }

        int transactStatus = -1;
        int reason = 0;
        if (checkResult) {
            transactStatus = purcahseState.first;
            reason = purcahseState.second;
        } else {
            // check new version
            purcahseState = PremiumFeatureTypes.getPurchaseInfo("CM_AND_IAP_NEW_PREMIUM_FEATURES_PART1");

            if ((purcahseState.first == 7)
                    || (purcahseState.first == 96125487)) {
                checkResult = true;
            }
            if (checkResult) {
                transactStatus = purcahseState.first;
                reason = purcahseState.second;
            }
        }
        // transaction Failed
        if (transactStatus == 4) {
            CustomDialog failedDialog = new CustomDialog(this);
            failedDialog.setTitle(R.string.transaction_failed);
            failedDialog.showMessageResource(R.string.transaction_fail_content);
            failedDialog.showSingleButton(R.string.ok, null);
            failedDialog.show();
            buyButton.setVisibility(View.VISIBLE);
            pendingText.setVisibility(View.GONE);
        } else if ((transactStatus == 7)
                || (transactStatus == 96125487)) {
            showPendingTransactionDialog(reason);

            needsPurchase = false;
            buyButton.setVisibility(View.GONE);
            pendingText.setVisibility(View.GONE);
            tipText.setText(R.string.transaction_pending);
            tipText.setTextColor(Color.RED);
        }
    }

    public final void registerResultReceiver() {
        // resultReceiver listens for these four actions; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.WAIT_PREMIUM");
        filter.addAction(BroadcastActions.actionConnectState);
        filter.addAction("ws.cysano.im.model.constant.QUERY_MM_BROADCAST");
        filter.addAction("notifyActivityRegisterFailed");
        registerReceiver(resultReceiver, filter);
    }

    public final void showPendingTransactionDialog(int reason) {
        // Reason 2 is the only value that shows a dialog. The flag is cleared regardless, so a
        // later call with reason 2 stays silent.
        if (showPendingTip && (reason == 2)) {
            CustomDialog pendingDialog = new CustomDialog(this);
            pendingDialog.setTitle(R.string.pn_pending_trans_title);
            pendingDialog.showMessageResource(R.string.pn_pending_trans_content);
            pendingDialog.showSingleButton(R.string.ok, null);
            pendingDialog.show();
        }
        showPendingTip = false;
    }

    /**
     * The index goes to AdvancedVerSetActivity as the PageIndex extra; onClick passes 0, 1, 4 or
     * 5.
     */
    public final void openAdvancedSettings(int index) {
        Intent intent = new Intent(VaultAdvancedVersionActivity.this, AdvancedVerSetActivity.class);
        intent.putExtra("PageIndex", index);
        startActivity(intent);
    }
}
