/*
 * Shows a chosen phone number's current plan next to the gift plan that will be added to it, and
 * on a button press asks the client instance to extend the old plan with the gift. The ids come
 * from the phone_number, planId and giftplanId extras. showPlanInfo reads the phone and both call
 * plans from PhoneNumberTable and fills two columns of minutes, texts and days. A refill press
 * shows a non-cancelable loading dialog and starts a 10-second Timer; if RefillTimerTask fires, it
 * dismisses the dialog and posts a TimeoutTask to the UI thread. An ExtendCallPlanReceiver bound
 * to this activity is registered in onCreate and unregistered in onDestroy.
 */
package ws.cysano.im.ui.gift;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import lib.app.core.db.PhoneNumberTable;
import lib.app.core.model.UserSession;
import lib.app.core.model.billing.plan.CallPlanNames;
import lib.app.core.ui.dialog.CommonDialog;
import lib.app.core.ui.gift.ExtendCallPlanReceiver;
import app.gift.receiver.TimeoutTask;
import app.core.base.util.ClickUtil;
import lib.app.core.util.DateUtil;
import app.util.LoadingDialog;
import lib.app.core.util.LogUtil;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.telvivex.BasePrivateActivity;
import ws.cysano.sentry.R;

public class GiftRefilledToOldPlanDetailActivity extends BasePrivateActivity implements View.OnClickListener {

    public TextView phoneNameText, phoneNumberText, oldPlanNameText, minutesText, smsText, daysText, fillPlanNameText, remainMinutesText, remainSmsText, remainDaysText;
    public Button refillButton;
    public String tag = "GiftRefilledToOldPlanDetailActivity";

    public LoadingDialog loadingDialog = null;  // cancelable false
    public String phoneNumber = "";
    public long giftPlanId = 0;      // plan id will be refilled to oldPlanId
    public long oldPlanId = 0;      // old plan id

    public Jucore jucore = null;
    public IClientInstance clientInstance = null;

    /**
     * Timer and task are created together on each refill press and cleared together by
     * cancelTimer, so at most one timeout is pending.
     */
    public Timer timer = null;
    public RefillTimerTask refillTimerTask = null;

    /**
     * Built with this activity as its argument. It stays registered from initListener until
     * onDestroy, where unregisterReceiver needs that registration to exist.
     */
    public BroadcastReceiver extendCallPlanReceiver = new ExtendCallPlanReceiver(this);

    /**
     * These static accessors take the activity as an argument. Each one returns a field or calls
     * the matching instance method: postTimeout, dismissLoadingDialog or cancelTimer.
     */
    public static LoadingDialog getLoadingDialog(GiftRefilledToOldPlanDetailActivity activity) {
        return activity.loadingDialog;
    }

    public static String getLogTag(GiftRefilledToOldPlanDetailActivity activity) {
        return activity.tag;
    }

    public static void timeout(GiftRefilledToOldPlanDetailActivity activity) {
        activity.postTimeout();
    }

    public static void dismissLoading(GiftRefilledToOldPlanDetailActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static void stopTimer(GiftRefilledToOldPlanDetailActivity activity) {
        activity.cancelTimer();
    }

    public static long getGiftPlanId(GiftRefilledToOldPlanDetailActivity activity) {
        return activity.giftPlanId;
    }

    public static String getPhoneNumber(GiftRefilledToOldPlanDetailActivity activity) {
        return activity.phoneNumber;
    }

    private void initData() {
        phoneNumber = getIntent().getStringExtra("phone_number");
        // A missing giftplanId or planId extra leaves the id at 0. giftplanId arrives through the
        // extras forwarded unchanged from ReceiveGiftUseToSelectActivity.
        giftPlanId = getIntent().getLongExtra("giftplanId", 0);
        oldPlanId = getIntent().getLongExtra("planId", 0);
        LogUtil.info(tag, "phone:" + phoneNumber + "\uff0c giftPlanid:" + giftPlanId + ", oldplanId:" + oldPlanId);

        // jucore must be set here before any onPause, since onPause calls
        // jucore.unRegistInstCallback with no null check.
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();

        showPlanInfo();
    }

    private void initListener() {
        refillButton.setOnClickListener(this);

        registerReceiver(extendCallPlanReceiver, new IntentFilter("ws.cysano.im.model.constant.EXTEND_CALLPLAN"));
    }

    public final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Skipped while the activity is finishing; onDestroy later dismisses the dialog
            // without this check.
            if (!isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

    public final void initView() {
        phoneNameText = (TextView) findViewById(R.id.choose_old_plan_to_refill_phone_name);
        phoneNumberText = (TextView) findViewById(R.id.choose_old_plan_to_refill_phone_number);

        oldPlanNameText = (TextView) findViewById(R.id.old_plan_name);
        minutesText = (TextView) findViewById(R.id.tv_mins);
        smsText = (TextView) findViewById(R.id.tv_sms);
        daysText = (TextView) findViewById(R.id.tv_days);

        fillPlanNameText = (TextView) findViewById(R.id.fill_plan_name);
        remainMinutesText = (TextView) findViewById(R.id.tv_remain_mins);
        remainSmsText = (TextView) findViewById(R.id.tv_remain_sms);
        remainDaysText = (TextView) findViewById(R.id.tv_remain_days);

        refillButton = (Button) findViewById(R.id.btn_refill_to_old_plan);

        loadingDialog = new LoadingDialog(this);
    }

    public final void showPlanInfo() {
        // The phone row supplies the name, number and expiry. If the row is missing, the name and
        // number views keep their layout text and the old-plan days are not filled.
        PhoneBean phoneBean = PhoneNumberTable.getPhone(String.valueOf(UserSession.getInstance().getUserId()), phoneNumber);
        if (phoneBean != null) {
            phoneNameText.setText(phoneBean.displayName);
            phoneNumberText.setText(phoneBean.getFormattedNumber());
        }

        Callplan oldPlan = PhoneNumberTable.getCallplan(oldPlanId);
        if (oldPlan != null) {
            LogUtil.info(tag, "proid:" + oldPlan.productId + ", planid:" + oldPlan.planId);
            CallPlanNames callPlanName = new CallPlanNames();
            String oldPLanName = callPlanName.getPlanName(this, oldPlan.productId);
            oldPlanNameText.setText(oldPLanName);

            // Remaining minutes are the cap less incoming and outgoing use, and the result may be
            // negative. Any value at or below 0 shows as 0, and 0 or 1 use the singular string.
            // Example: a cap of 100 with 30 in and 75 out gives -5, shown as 0 in the singular
            // form; a value of 2 or more uses the plural.
            int minutes = oldPlan.maxTotalMinutes - oldPlan.usedMinutesIn - oldPlan.usedMinutesOut;
            if (minutes <= 1) {
                minutesText.setText(getString(R.string.private_text_mins_single, minutes <= 0 ? 0 : minutes));
            } else {
                minutesText.setText(getString(R.string.private_text_mins, minutes <= 0 ? 0 : minutes));
            }

            int sms = oldPlan.maxTotalTexts - oldPlan.usedTextsIn - oldPlan.usedTextsOut;
            // CALLINGPLAN_11 shows the unlimited-text label and ignores the computed count.
            if (oldPlan.productId.equals("ST_AND_IAP_CALLINGPLAN_11")) {
                smsText.setText(R.string.private_unlimited_text);
            } else {
                if (sms <= 1) {
                    smsText.setText(getString(R.string.private_text_sms_single, sms <= 0 ? 0 : sms));
                } else {
                    smsText.setText(getString(R.string.private_text_sms, sms <= 0 ? 0 : sms));
                }
            }

            if (phoneBean != null) {
                // Old-plan days come from the phone's expireTime through DateUtil. The gift plan
                // below uses its own expiration field instead.
                int days = DateUtil.getRemainingDays((long) phoneBean.expireTime);
                if (days <= 0) {
                    daysText.setText(R.string.private_phone_expired);
                } else {
                    daysText.setText(getString(R.string.private_text_valid_days, days));
                }
            }
        }

        Callplan plan = PhoneNumberTable.getCallplan(giftPlanId);
        if (plan != null) {
            LogUtil.info(tag, "proid:" + plan.productId + ", planid:" + plan.planId);
            CallPlanNames callPlanName = new CallPlanNames();
            String planName = callPlanName.getRefillPlanName(this, plan.productId); // get the name of plan using to refill
            fillPlanNameText.setText(planName);

            // The gift plan's counters follow the same clamping and singular/plural rules as the
            // old plan.
            int minutes = plan.maxTotalMinutes - plan.usedMinutesIn - plan.usedMinutesOut;
            if (minutes <= 1) {
                remainMinutesText.setText(getString(R.string.private_text_mins_single, minutes <= 0 ? 0 : minutes));
            } else {
                remainMinutesText.setText(getString(R.string.private_text_mins, minutes <= 0 ? 0 : minutes));
            }

            int sms = plan.maxTotalTexts - plan.usedTextsIn - plan.usedTextsOut;
            if (plan.productId.equals("ST_AND_IAP_CALLINGPLAN_11")) {
                remainSmsText.setText(R.string.private_unlimited_text);
            } else {
                if (sms <= 1) {
                    remainSmsText.setText(getString(R.string.private_text_sms_single, sms <= 0 ? 0 : sms));
                } else {
                    remainSmsText.setText(getString(R.string.private_text_sms, sms <= 0 ? 0 : sms));
                }
            }

            // expiration is shown directly as a day count; a value of 0 or less shows the expired
            // label.
            int days = plan.expiration;
            if (days <= 0) {
                remainDaysText.setText(R.string.private_phone_expired);
            } else {
                remainDaysText.setText(getString(R.string.private_text_valid_days, days));
            }
        }
    }

    public final void postTimeout() {
        // Runs TimeoutTask on the UI thread, so this can be called from the Timer thread inside
        // RefillTimerTask.
        runOnUiThread(new TimeoutTask(this));
    }

    @Override
    public void onClick(View view) {
        // Presses that ClickUtil.isFastClick(700) flags are dropped, so a quick double tap cannot
        // send two refill requests.
        if (ClickUtil.isFastClick(700)) {
            return;
        }

        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_refill_to_old_plan:
                if (UserSession.getInstance().networkConnected) {
                    // Any timeout pending from an earlier press is cancelled first. Otherwise the
                    // new Timer would replace the reference while the old one could still fire.
                    cancelTimer();

                    final int timeout = 10 * 1000; // milliseconds
                    timer = new Timer();
                    refillTimerTask = new RefillTimerTask();
                    timer.schedule(refillTimerTask, timeout);

                    loadingDialog.show();
                    loadingDialog.setCancelable(false);
                    // The gift plan id is passed in the first and fourth positions and the old
                    // plan id in the third.
                    clientInstance.ExtendCallPlan(giftPlanId, 2, oldPlanId, giftPlanId);

                    LogUtil.info(tag, "refill " + giftPlanId + " to " + oldPlanId);
                } else {
                    CommonDialog dialog = new CommonDialog(this);
                    dialog.setTitle(R.string.net_error_title);
                    dialog.setMessage(R.string.net_error2);
                    dialog.setPositiveButton(R.string.ok, null);
                    dialog.show();
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_gift_refill_to_old_plan_detail);

        initView();
        initListener();
        initData();
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed here whatever isFinishing says, unlike in dismissLoadingDialog.
        // The timer is stopped so RefillTimerTask cannot fire after the activity is gone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        cancelTimer();

        unregisterReceiver(extendCallPlanReceiver);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on each pause even if the activity later resumes; onResume does not register the
        // callback again.
        jucore.unRegistInstCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Null checks make repeat calls do nothing. Both references are cleared so the next press
     * builds a fresh Timer, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    public final void cancelTimer() {
        if (timer != null) {
            try {
                timer.cancel();
                timer = null;
            } catch (Exception e) {
                LogUtil.info(tag, "timer cancel:" + e.toString());
            }
        }

        if (refillTimerTask != null) {
            try {
                refillTimerTask.cancel();
                refillTimerTask = null;
            } catch (Exception e) {
                LogUtil.info(tag, "task cancel:" + e.toString());
            }

        }
    }

    /**
     * Fires once, 10 s after scheduling, on the Timer's own background thread rather than the UI
     * thread.
     */
    class RefillTimerTask extends TimerTask {

        public RefillTimerTask() {
        }

        @Override
        public void run() {
            // Dismisses the dialog only if it is still showing and the activity is not finishing.
            // It then hands the timeout to the UI thread.
            if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.dismiss();
            }
            LogUtil.info(tag, "task time out");
            postTimeout();
        }
    }

}
