/*
 * Shows the details of a trial package for one offered number and places the order for it.
 * loadPackageInfo reads the "code_bean" parcelable, fills the number and the text and minute
 * labels, and sets primaryFlag and displayName. The buy button logs an analytics event, and
 * orderTelviVex sends the order, with replies arriving on the three actions registered for
 * TrialPackageReceiver. The follow-up steps are public or reached through static accessors:
 * updating settings, requesting the trial call plan, saving the bean and leaving for MainActivity
 * or the details screen. handlePendingRedirect picks the exit once from the shared
 * AccountConstants.jumpTarget and then clears it.
 */
package ws.cysano.im.ui.telvivex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;
import app.analytics.GaReporter;
import app.core.AppState;
import app.core.account.AccountConstants;
import app.telvivex.ui.TrialPackageClickListener;
import app.telvivex.ui.TrialPackageConfirmListener;
import app.telvivex.ui.TrialPackageOptionListener;
import app.telvivex.ui.TrialPackageReceiver;
import app.lock.listeners.MessageDialog;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.OrderTelviVexParam;
import ws.cysano.im.JucoreAdp.Types.DataStructs.TelviVexSettingParam;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.sentry.R;

public class PrivateTrialPackageDetailsActivity extends BasePrivateActivity implements View.OnClickListener {
    /**
     * Read from the "code_bean" extra in loadPackageInfo. Several methods read the extra again
     * instead of using this field.
     */
    public CodeBean codeBean;
    public TextView trialDaysText;
    /**
     * True when TelviVexTableOperation.queryHasPrimaryFlag2() returns false. It is sent as 1 or 0
     * in both the order and the setting update.
     */
    public boolean primaryFlag;
    public String displayName;
    public String codeLabel;
    //设置回广播接受者
    public BroadcastReceiver receiver = new TrialPackageReceiver(this);
    /**
     * Lets handlePendingRedirect act only once, because it is cleared before the redirect runs.
     */
    public boolean pendingRedirect = true;

    /**
     * Each static accessor calls the matching instance method on the passed activity.
     */
    public static void accessSavePhoneBean(PrivateTrialPackageDetailsActivity activity) {
        activity.savePhoneBean();
    }

    public static void accessUpdateNumberSetting(PrivateTrialPackageDetailsActivity activity) {
        activity.updateNumberSetting();
    }

    public static void accessGoToMainHomeScreen(PrivateTrialPackageDetailsActivity activity) {
        activity.goToMainHomeScreen();
    }

    public static void accessGoToPhoneNumberDetails(PrivateTrialPackageDetailsActivity activity) {
        activity.goToPhoneNumberDetails();
    }

    public static void accessRequestPackageDetailsBroadcast(PrivateTrialPackageDetailsActivity activity) {
        activity.requestPackageDetailsBroadcast();
    }

    public static CodeBean getCodeBean(PrivateTrialPackageDetailsActivity activity) {
        return activity.codeBean;
    }

    public static void accessRequestTrialCallPlanNow(PrivateTrialPackageDetailsActivity activity) {
        activity.requestTrialCallPlanNow();
    }

    public static void accessFinishDetails(PrivateTrialPackageDetailsActivity activity) {
        activity.finishDetails();
    }

    public static void accessGoToMainPrivateListTab(PrivateTrialPackageDetailsActivity activity) {
        activity.goToMainPrivateListTab();
    }

    public static void accessGoToMainPhoneNumberTab(PrivateTrialPackageDetailsActivity activity) {
        activity.goToMainPhoneNumberTab();
    }

    public static void accessGoToMainTelviVexTab(PrivateTrialPackageDetailsActivity activity) {
        activity.goToMainTelviVexTab();
    }

    public static void accessSaveTrialBean(PrivateTrialPackageDetailsActivity activity, boolean sent) {
        activity.saveTrialBean(sent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_private_trial_package_details);
        initLoading();
        loadPackageInfo();
        registerReceivers();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    public final void initLoading() {
        // Built before loadPackageInfo and any request, so later show and dismiss calls have a
        // dialog to work on.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setIndeterminate(true);
    }

    private void loadPackageInfo() {
        TextView texts_and_minsNums = (TextView) findViewById(R.id.texts_and_mins_nums);
        // Both lines are built with the fixed count 20.
        texts_and_minsNums.setText(getString(R.string.Key_6739, 20) + "\n" + getString(R.string.Key_6740, 20));
        codeBean = getIntent().getParcelableExtra("code_bean");
        // codeLabel, the formatted number, is also the title of the action dialog.
        codeLabel = codeBean.getFormattedNumber();
        TextView phone = (TextView) findViewById(R.id.tv_phone);
        phone.setText(codeLabel);
        displayName = TelviVexTableOperation.getDisplayName();
        primaryFlag = !TelviVexTableOperation.queryHasPrimaryFlag2();

        trialDaysText = (TextView) findViewById(R.id.private_number_trial_limit_days);
        String trialDaysStr = SettingDatabase.getSetting("telviVexLimitDays", this);
        // Without the "telviVexLimitDays" setting the trial-days line is hidden.
        if (!DateTextUtil.isEmpty(trialDaysStr)) {
            trialDaysText.setText(getString(R.string.Key_6917, trialDaysStr));
        } else {
            trialDaysText.setVisibility(View.GONE);
        }
    }

    private void registerReceivers() {
        // Trial, order and setting replies all go to the one receiver. From API 33 on it is
        // registered as not exported, so only broadcasts sent from inside the app reach it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ws.cysano.im.model.constant.TRIAL_PRIVATE_NUMBER");
        intentFilter.addAction("ws.cysano.im.model.constant.ORDER_PRIVATE_NUMBER");
        intentFilter.addAction("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    public final void goToMainHomeScreen() {
        Intent intent = new Intent(PrivateTrialPackageDetailsActivity.this, MainActivity.class);
        intent.putExtra(AccountConstants.EXTRA_TAB, AccountConstants.TAB_HOME);
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing MainActivity, and the tab
        // extra picks the tab to open. The tab methods below follow the same steps and then finish
        // this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public final void goToMainTelviVexTab() {
        Intent goToTabIntent = new Intent(PrivateTrialPackageDetailsActivity.this, MainActivity.class);
        goToTabIntent.putExtra(AccountConstants.EXTRA_TAB, AccountConstants.TAB_PRIVATE_NUMBER);
        goToTabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goToTabIntent);
        finish();
    }

    public final void goToMainPrivateListTab() {
        Intent goToTabIntent = new Intent(PrivateTrialPackageDetailsActivity.this, MainActivity.class);
        goToTabIntent.putExtra(AccountConstants.EXTRA_TAB, AccountConstants.TAB_PRIVATE_LIST);
        goToTabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goToTabIntent);
        finish();
    }

    public final void goToMainPhoneNumberTab() {
        Intent goToTabIntent = new Intent(PrivateTrialPackageDetailsActivity.this, MainActivity.class);
        goToTabIntent.putExtra(AccountConstants.EXTRA_TAB, AccountConstants.TAB_PHONE_NUMBER);
        // This path also passes the ordered number so that tab can show it.
        goToTabIntent.putExtra(AccountConstants.EXTRA_PHONE_NUMBER, codeBean.phoneNumber);
        goToTabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goToTabIntent);
        finish();
    }

    public final void goToPhoneNumberDetails() {
        // Unlike the MainActivity exits, this starts the details screen without clearing the
        // stack.
        Intent intent = new Intent(PrivateTrialPackageDetailsActivity.this, PrivatePhoneNumberDetailsActivity.class);
        // Forwards this screen's own "phone_number" extra, with "go_to" set to 1.
        intent.putExtra("phone_number", getIntent().getStringExtra("phone_number"));
        intent.putExtra("go_to", 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_buy_package:
                // The analytics event depends on codeBean.sent. orderTelviVex is called even
                // without codeBean and checks the extra itself.
                if (codeBean != null) {
                    if (codeBean.sent) {
                        GaReporter.logEventIfNotNull(this, "Feature Number Trial", "feature_number_trial_detail_view_click_trial", null, 0);
                    } else {
                        GaReporter.logEventIfNotNull(this, "Private Number", "私密号码—试用trial套餐", null, 0);
                    }
                }
                orderTelviVex();
                break;
            default:
                break;
        }
    }

    public final void orderTelviVex() {
        // Reads the extra again, and without it nothing is sent and no loading is shown.
        CodeBean codeBean = getIntent().getParcelableExtra("code_bean");
        if (codeBean == null) {
            return;
        }

        showLoadingDialog();

        // 申请私密号码接口调用
        try {
            OrderTelviVexParam orderTelviVexParam = new OrderTelviVexParam();
            orderTelviVexParam.countryCode = codeBean.countryCode;// 国家码
            orderTelviVexParam.areaCode = codeBean.areaCode;// 地区码
            orderTelviVexParam.phoneNumber = codeBean.phoneNumber;// 电话号码
            orderTelviVexParam.phoneType = codeBean.phoneType;// 电话类型
            // payType 1 and payYears 0 are sent for every trial order, and the saved beans also
            // use payType 1.
            orderTelviVexParam.payType = 1;
            orderTelviVexParam.payYears = 0;
            orderTelviVexParam.primaryFlag = primaryFlag ? (short) 1 : (short) 0;// 主号码标志位
            orderTelviVexParam.displayName = displayName;// 显示名称

            Jucore jucore = Jucore.getInstance();
            // Only sends the request, and the result comes back as a broadcast. An exception just
            // closes the loading dialog, and showNetworkError runs in both cases.
            jucore.getBriveToInst().OrderTelviVex(0L, 0, orderTelviVexParam);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("PrivateTrialPackageDetailsActivity", e.getMessage());
            dismissLoadingDialog();
        }

        showNetworkError();
    }

    public final void finishDetails() {
        finish();
    }

    public final void requestPackageDetailsBroadcast() {
        Intent intent = new Intent("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS");
        // Limiting the broadcast to this package keeps it inside the app. The "result" extra is
        // always true.
        intent.setPackage(getPackageName());
        intent.putExtra("result", true);
        sendBroadcast(intent);
    }

    public final void updateNumberSetting() {
        TelviVexSettingParam telviVexSettingParam = new TelviVexSettingParam();
        telviVexSettingParam.phoneNumber = codeBean.phoneNumber;
        telviVexSettingParam.displayName = displayName;
        telviVexSettingParam.primaryFlag = primaryFlag ? (short) 1 : (short) 0;


        try {
            Jucore jucore = Jucore.getInstance();
            // Sends the phone number, display name and primary flag. An exception closes the
            // loading dialog.
            jucore.getBriveToInst().TelviVexSetting(0L, 7, telviVexSettingParam);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("PrivateTrialPackageDetailsActivity", e.getMessage());
            dismissLoadingDialog();
        }

        showNetworkError();
    }

    public final void requestTrialCallPlanNow() {
        CodeBean codeBean = getIntent().getParcelableExtra("code_bean");
        // Without the extra no request is sent and the loading dialog is closed.
        if (codeBean != null) {
            try {
                Jucore jucore = Jucore.getInstance();
                jucore.getBriveToInst().TrialCallPlan(0L, 0, codeBean.phoneNumber);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("PrivateTrialPackageDetailsActivity", e.getMessage());
                dismissLoadingDialog();
            }
        } else {
            dismissLoadingDialog();
        }
        showNetworkError();
    }

    public final void saveTrialBean(boolean sent) {
        // Builds the same bean as savePhoneBean, marked primary with sortOrder 0 and hidden taken
        // from codeBean.sent. It saves the bean and then runs handlePendingRedirect.
        CodeBean codeBean = getIntent().getParcelableExtra("code_bean");
        PhoneBean phoneBean = new PhoneBean();
        phoneBean.countryCode = codeBean.countryCode;
        phoneBean.areaCode = codeBean.areaCode;
        phoneBean.phoneNumber = codeBean.phoneNumber;
        phoneBean.payType = 1;
        phoneBean.sortOrder = 0;
        phoneBean.primaryFlag = true;
        phoneBean.displayName = displayName;
        phoneBean.createTime = System.currentTimeMillis();
        phoneBean.type = 0;
        phoneBean.hidden = codeBean.sent;
        phoneBean.providerId = codeBean.providerId;
        // packageServiceId is "CM00001" only for isoCountryName "CA". A null or different name
        // gives an empty string.
        if (codeBean.isoCountryName != null && codeBean.isoCountryName.equals("CA")) {
            phoneBean.packageServiceId = "CM00001";
        } else {
            phoneBean.packageServiceId = "";
        }
        TelviVexTableOperation.savePhoneBean(String.valueOf(AppState.getInstance(this).getUserId()), phoneBean);
        handlePendingRedirect();
    }


    /**
     * The same save as saveTrialBean, without the redirect.
     */
    public final void savePhoneBean() {
        CodeBean codeBean = getIntent().getParcelableExtra("code_bean");
        PhoneBean phoneBean = new PhoneBean();
        phoneBean.countryCode = codeBean.countryCode;
        phoneBean.areaCode = codeBean.areaCode;
        phoneBean.phoneNumber = codeBean.phoneNumber;
        phoneBean.payType = 1;
        phoneBean.sortOrder = 0;
        phoneBean.primaryFlag = true;
        phoneBean.displayName = displayName;
        phoneBean.createTime = System.currentTimeMillis();
        phoneBean.type = 0;
        phoneBean.hidden = codeBean.sent;
        phoneBean.providerId = codeBean.providerId;
        if (codeBean.isoCountryName != null && codeBean.isoCountryName.equals("CA")) {
            phoneBean.packageServiceId = "CM00001";
        } else {
            phoneBean.packageServiceId = "";
        }
        TelviVexTableOperation.savePhoneBean(String.valueOf(AppState.getInstance().getUserId()), phoneBean);
    }

    /**
     * 处理延迟跳转,重定向的操作
     */
    public final void handlePendingRedirect() {
        // pendingRedirect is cleared first, so a later call does nothing. The constants sit on the
        // left of equals, so a null jumpTarget falls through to goToPhoneNumberDetails. Forward,
        // call and voicemail targets open the action dialog with types 0, 1 and 2 and leave this
        // screen open.
        if (pendingRedirect) {
            pendingRedirect = false;

            if (AccountConstants.TARGET_PHONE_NUMBER.equals(AccountConstants.jumpTarget)) {
                goToMainPhoneNumberTab();
            } else if (AccountConstants.TARGET_PRIVATE_LIST.equals(AccountConstants.jumpTarget)) {
                goToMainPrivateListTab();
            } else if (AccountConstants.TARGET_FORWARD.equals(AccountConstants.jumpTarget)) {
                showActionDialog(PrivateTrialPackageDetailsActivity.this, 0);
            } else if (AccountConstants.TARGET_CALL.equals(AccountConstants.jumpTarget)) {
                showActionDialog(PrivateTrialPackageDetailsActivity.this, 1);
            } else if (AccountConstants.TARGET_VOICEMAIL.equals(AccountConstants.jumpTarget)) {
                showActionDialog(PrivateTrialPackageDetailsActivity.this, 2);
            } else {
                goToPhoneNumberDetails();
            }

            //清空状态
            AccountConstants.jumpTarget = "";
        }
    }

    public void showActionDialog(Activity context, final int messageBoxType) {
        // Returns on a null context. The dialog shows only when the activity is not finishing;
        // otherwise the skip is only logged.
        if (context == null) {
            return;
        }

        // Titled with codeLabel; the third button's listener receives messageBoxType.
        MessageDialog messageDaialog = new MessageDialog(context);
        messageDaialog.setTitleText(codeLabel);
        messageDaialog.showMessageRes(R.string.Key_6856);
        messageDaialog.setOneButton(R.string.Key_6857, new TrialPackageClickListener(this));
        messageDaialog.setTwoButton(R.string.Key_6858, new TrialPackageConfirmListener(this));
        messageDaialog.setThreeButton(R.string.cancel, new TrialPackageOptionListener(this, messageBoxType));

        if (!context.isFinishing()) {
            Logger.info("PrivateTrialPackageDetailsActivity", "!((Activity)context).isFinishing(): true");
            messageDaialog.show();
        } else {
            Logger.info("PrivateTrialPackageDetailsActivity", "!((Activity)context).isFinishing(): false");
        }
    }

}
