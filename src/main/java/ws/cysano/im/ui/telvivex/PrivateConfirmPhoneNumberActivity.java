/*
 * Confirms a phone number handed over in the launching Intent as a CodeBean, then sends the user
 * on to package selection, a trial details screen, or a rebind request when a coupon extra is
 * present. onCreate builds the layout and registers numberReceiver for three broadcast actions
 * before readIntentData fills the views, and onStart reports analytics and may hand the bean to
 * GiftTrialManager. Saving a number runs manageNumber or savePhoneBean, and handleIndex then
 * navigates once, using the shared AccountConstants.redirectTarget and clearing it afterwards. The
 * static get* and call* helpers give other classes access to fields and navigation; the receiver
 * and the dialog listeners are all built with this activity.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.ActivityTracker;
import app.analytics.GaReporter;
import app.core.AppState;
import app.core.account.AccountConstants;
import app.guide.ConsentText;
import app.profile.UserProfile;
import app.trial.feature.FeatureTrialChecker;
import app.telvivex.dial.GiftTrialManager;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingPrefs;
import app.lock.listeners.MessageDialog;
import app.telvivex.ui.ConfirmPhoneNumberFirstClickListener;
import app.telvivex.ui.ConfirmPhoneNumberIndexClickListener;
import app.telvivex.ui.ConfirmPhoneNumberResultReceiver;
import app.telvivex.ui.ConfirmPhoneNumberSecondClickListener;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.TelviVexSettingParam;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneInfoCanApply;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.sentry.R;

public class PrivateConfirmPhoneNumberActivity extends BasePrivateActivity implements View.OnClickListener {
    /**
     * Read from TelviVexTableOperation in readIntentData, then used as the bean note in
     * manageNumber, in the settings request, and in savePhoneBean.
     */
    public String displayName;
    /**
     * Stays null when the intent has no "code_bean" extra; the activity then finishes, and only
     * onStart and goToPhoneDetails check for null before using it.
     */
    public CodeBean codeBean;
    /**
     * True only when no stored number carries the primary flag, because readIntentData stores the
     * negation of queryHasPrimaryFlag2.
     */
    public boolean primaryFlag;
    public LinearLayout noBillLayout;
    public TextView private_protected_tv;

    /**
     * Created during field initialisation with this activity, registered in onCreate and
     * unregistered in onDestroy, so it lives as long as the activity.
     */
    public BroadcastReceiver numberReceiver = new ConfirmPhoneNumberResultReceiver(this);

    /**
     * handleIndex sets this to false before navigating, so a second save on the same instance does
     * not navigate again.
     */
    public boolean mHasGoTo = true;// true 跳界面，反之不跳界面

    public String phoneNumberFormat; // 格式化后的号码
    public boolean isUsPhone = false;
    /**
     * Set in readIntentData when the "coupon" extra is non-empty; goToPhoneDetails then sends
     * codeBean's number even if the intent has its own.
     */
    public boolean isCouponCode = false; // 是否是优惠券

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_private_confirm_phone_number);
        initLayout();
        // Registration happens before readIntentData, which may call finish(). onDestroy
        // unregisters in every case, and unregistering a receiver that was never registered throws
        // IllegalArgumentException, so this order keeps the pair balanced.
        registerReceiver();

        readIntentData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(numberReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (codeBean == null) { // 已在 readIntentData 中结束界面
            return;
        }
        // A bean reaches the GiftTrialManager singleton only for a US number that is not sent and
        // still has retries left; hasEnteredSelected is set at the same time.
        if (isUsPhone && !codeBean.sent && codeBean.retryCount > 0) {
            GiftTrialManager.getInstance().hasEnteredSelected = true;
            GiftTrialManager.getInstance().randomCode = codeBean;
        }

        // The event label depends on codeBean.sent, which splits the special-number confirmation
        // from the ordinary one.
        if (codeBean.sent) {
            GaReporter.logEventIfNotNull(this, "Private Number", "私密号码-靓号确认界面", null, 0L);
        } else {
            GaReporter.logEventIfNotNull(this, "Private Number", "私密号码-号码确认界面", null, 0L);
        }

        ActivityTracker.logPageEvent("Private Number", "PrivateConfirmPhoneNumberActivity", null, 0L);
    }

    private void readIntentData() {
        codeBean = getIntent().getParcelableExtra("code_bean");
        // isUsPhone falls back to false when the launcher leaves the extra out.
        isUsPhone = getIntent().getBooleanExtra("isUsPhone", false);

        // Without a bean nothing can be shown, so the failure is logged and reported, the activity
        // finishes, and the early return skips all view setup.
        if (codeBean == null) {
            Logger.info("PrivateConfirmPhoneNumberActivity", "codeBean is null");
            GaReporter.logEventIfNotNull(this, "Private Number", "private_number_codebean_null", null, 0L);
            finish();
            return;
        }
        phoneNumberFormat = codeBean.getFormattedNumber();
        TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_phone.setText(phoneNumberFormat);

        displayName = TelviVexTableOperation.getDisplayName();

        primaryFlag = !TelviVexTableOperation.queryHasPrimaryFlag2();

        // && binds tighter than ||, so a trial needs retries plus either a US number or a sent
        // bean with trials available. Example: retryCount 1, isUsPhone false, sent true, trial
        // available gives true; retryCount 0 gives false whatever the other values are.
        if (codeBean.retryCount > 0 && (isUsPhone || codeBean.sent && FeatureTrialChecker.isTrialAvailable())) {
            UserProfile profile = AppState.getInstance().getAccount();
            // The profile phone and stored phoneCode are read here only for the two log lines.
            String mobie = profile.phone;
            String phoneCode = SettingPrefs.getString2("phoneCode", this);
            Logger.info("TAG", "phoneCode----" + phoneCode);
            Logger.info("TAG", "mobie-----" + mobie);
            // btn_try is shown only when the user has no number yet; otherwise it keeps the
            // visibility set in the layout.
            if (!TelviVexTableOperation.hasAnyTelviVex()) { // 如果已经开通了私密号码，将你的幸运号码盖掉
                findViewById(R.id.btn_try).setVisibility(View.VISIBLE);
            }
        }

        // A coupon relabels the continue button and sets isCouponCode; onClick reads the same
        // extra to choose the rebind path.
        if (!StringUtil.isEmpty(getIntent().getStringExtra("coupon"))) {
            ((Button) findViewById(R.id.btn_continue)).setText(R.string.ok);
            isCouponCode = true;
        }
        // This must come after the btn_try decision above, because the qualified or not-qualified
        // trial event for sent numbers is read from that button's visibility.
        if (codeBean.sent) {
            if (findViewById(R.id.btn_try).getVisibility() == View.VISIBLE) {
                GaReporter.logEventIfNotNull(this, "Feature Number Trial", "feature_number_trial_qualified", null, 0L);
            } else {
                GaReporter.logEventIfNotNull(this, "Feature Number Trial", "feature_number_trial_qualified_no", null, 0L);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // For screens other than MyProfileEditActivity with a coupon, coupon "100000" finishes
        // directly and any other coupon opens PrivateInterimActivity with it. super.onBackPressed
        // then runs in every branch.
        if (!"MyProfileEditActivity".equals(getIntent().getStringExtra("from"))) { // 不是个人信息界面过来的
            if (!StringUtil.isEmpty(getIntent().getStringExtra("coupon"))) { // 优惠券不为空
                if (getIntent().getStringExtra("coupon").equals("100000")) {
                    finish();
                } else {
                    Intent intent = new Intent(this, PrivateInterimActivity.class);
                    intent.putExtra("coupon", getIntent().getStringExtra("coupon"));
                    startActivity(intent);
                }
            }
        }
        super.onBackPressed();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter("ws.cysano.im.model.constant.LOCK_PRIVATE_NUMBER");
        intentFilter.addAction("ws.cysano.im.model.constant.ORDER_PRIVATE_NUMBER");
        intentFilter.addAction("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM");
        // The API 33+ overload takes an export flag, and RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out; older releases only have the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(numberReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(numberReceiver, intentFilter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.btn_continue:
                // With a coupon the loading dialog is made non-cancelable and the number is
                // rebound; the return skips package loading.
                if (!StringUtil.isEmpty(getIntent().getStringExtra("coupon"))) { // 优惠券不为空
                    loadingDialog.setCancelable(false);
                    rebindPhoneNumber(codeBean);
                    return;
                }
                loadPackages();
                break;
            case R.id.btn_try:
                openTrialPackageDetails();
                break;
            default:
                break;
        }
    }

    public final void initLayout() {
        // loadingDialog is created here, so initLayout must run before any showLoadingDialog or
        // dismissLoadingDialog call.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setIndeterminate(true);
        noBillLayout = (LinearLayout) findViewById(R.id.no_bill_linearlayout);
        // The consent section is hidden when ConsentText says it cannot be shown; the
        // protected-phone text below is set in either case.
        if (!ConsentText.canShowConsentText()) {
            noBillLayout.setVisibility(View.GONE);
        }
        private_protected_tv = (TextView) findViewById(R.id.private_protected_tv);
        private_protected_tv.setText(ConsentText.privateTextProtectedPhone(this));
    }

    public final void loadPackages() {
        // Only phoneType 2 locks the number through Jucore with the loading dialog up. Other types
        // go straight to a package screen chosen by country code: 1 opens
        // PrivateSelectPackageActivity, and 44, for example, opens the multi-country one.
        if (codeBean.phoneType == 2) {
            showLoadingDialog();

            try {
                Jucore.getInstance().getBriveToInst()
                        .LockSelectedNumber(0, 0, codeBean.countryCode, codeBean.areaCode, codeBean.phoneNumber, 0);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("PrivateConfirmPhoneNumberActivity", e.getMessage());
                // On failure only the dialog is dismissed here; showNetworkError below runs after
                // either outcome.
                dismissLoadingDialog();
            }
            showNetworkError();

        } else {
            if (codeBean.countryCode == 1) { // 北美号码
                openSelectPackage();
            } else {
                openMultiCountryPackages();
            }
        }

    }

    public final void openMultiCountryPackages() {
        // The target gets the formatted number, the raw number and the whole bean under
        // "code_bean".
        Intent intent = new Intent(this, PrivateMultiCountrySelectPackageActivity.class);
        intent.putExtra("phone_number_format", codeBean.getFormattedNumber());
        intent.putExtra("phone_number", codeBean.phoneNumber);
        intent.putExtra("code_bean", codeBean);
        startActivity(intent);
    }

    public final void openSelectPackage() {
        // The event label splits special numbers (sent) from ordinary picks, as in onStart.
        if (codeBean.sent) {
            GaReporter.logEventIfNotNull(this, "Private Number", "私密号码—选中靓号选择套餐", null, 0L);
        } else {
            GaReporter.logEventIfNotNull(this, "Private Number", "私密号码—选中号码选择套餐", null, 0L);
        }

        Intent intent = new Intent(this, PrivateSelectPackageActivity.class);
        intent.putExtra("phone_number_format", codeBean.getFormattedNumber());
        intent.putExtra("phone_number", codeBean.phoneNumber);
        intent.putExtra("code_bean", codeBean);
        startActivity(intent);
    }

    // 打开套餐详情界面
    public final void openTrialPackageDetails() {
        if (codeBean.sent) {
            GaReporter.logEventIfNotNull(this, "Feature Number Trial", "feature_number_trial_go_trial_view", null, 0L);
        } else {
            GaReporter.logEventIfNotNull(this, "Private Number", "私密号码—点击trial套餐", null, 0L);
        }
        // finish() after starting the trial details screen takes this screen off the back stack.
        Intent intent = new Intent(this, PrivateTrialPackageDetailsActivity.class);
        intent.putExtra("code_bean", codeBean);
        startActivity(intent);
        finish();
    }

    /**
     * Static bridge that lets other classes call manageNumber with a chosen applyPrimaryFlag.
     */
    public static void bindNumber(PrivateConfirmPhoneNumberActivity activity, boolean applyPrimaryFlag) {
        activity.manageNumber(applyPrimaryFlag);
    }

    // 请求私密号码列表
    public final void fetchNumberList() {

        try {
            // Exceptions are only logged here; no dialog is touched, since this request never
            // shows one.
            Jucore.getInstance().getBriveToInst().GetTelviVexList(0, 2);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("PrivateConfirmPhoneNumberActivity", e.getMessage());
        }
    }

    /**
     * 号码管理
     *
     **/
    public final void manageNumber(boolean applyPrimaryFlag) {
        // The note is always replaced by the display name. verified is replaced by primaryFlag
        // only when applyPrimaryFlag is true, and bean.primaryFlag below copies verified, so the
        // argument decides the saved primary flag.
        codeBean.note = displayName;
        if (applyPrimaryFlag) {
            codeBean.verified = primaryFlag;
        }

        // status carries the intent's callPlanId, defaulting to 0. packageServiceId is never null:
        // isoCountryName "CA" gives "CM00001", and "US" with a null packageServiceId gives "".
        PhoneBean bean = new PhoneBean();
        bean.countryCode = codeBean.countryCode;
        bean.areaCode = codeBean.areaCode;
        bean.phoneNumber = codeBean.phoneNumber;
        bean.payType = 1;
        bean.primaryFlag = codeBean.verified;
        bean.displayName = codeBean.note;
        bean.hidden = codeBean.sent;
        bean.createTime = System.currentTimeMillis();
        bean.type = 0;
        bean.sortOrder = 0;
        bean.status = getIntent().getIntExtra("callPlanId", 0);
        bean.providerId = codeBean.providerId;
        if (codeBean.isoCountryName != null && codeBean.isoCountryName.equals("CA")) {
            bean.packageServiceId = "CM00001";
        } else {
            bean.packageServiceId = codeBean.packageServiceId == null ? "" : codeBean.packageServiceId;
        }
        // The bean is saved under the current user id taken from AppState.from(this).
        TelviVexTableOperation.savePhoneBean(String.valueOf(AppState.from(this).getUserId()), bean);
        Logger.info("PrivateConfirmPhoneNumberActivity", "success，managerPhoneNumber, displayName:" + displayName
                + ", phoneNumber:" + bean.phoneNumber);
        // Navigation follows the local save, and handleIndex lets it happen at most once.
        handleIndex();
    }

    // 重新绑定私密号码
    public final void rebindPhoneNumber(CodeBean resultBean) {
        // A null bean returns before the loading dialog appears, so nothing has to be dismissed.
        if (resultBean == null) {
            return;
        }
        showLoadingDialog();

        try {
            Logger.info("PrivateConfirmPhoneNumberActivity", "RebindPhoneNum:" + resultBean.isoCountryName);
            // Canadian numbers use the longer overload with the fixed service id and providerId;
            // all others use the shorter one. Both pass the intent's callPlanId, defaulting to 0,
            // and sent as the special-number flag.
            if (resultBean.isoCountryName != null && resultBean.isoCountryName.equals("CA")) {
                Logger.info("PrivateConfirmPhoneNumberActivity", "RebindPhoneNum_CA:" + resultBean.phoneNumber);
                Jucore.getInstance().getBriveToInst().RebindPhoneNumToCallPlan(0, 2, resultBean.countryCode, resultBean.areaCode, resultBean.phoneNumber, resultBean.phoneType, getIntent().getIntExtra("callPlanId", 0), resultBean.sent, "CM00001", resultBean.providerId);
            } else {
                Logger.info("PrivateConfirmPhoneNumberActivity", "RebindPhoneNum: cmdCookie--0" + "commandTag--2" + "countryCode--" + resultBean.countryCode + "areaCode--" + resultBean.areaCode + "phoneNumber--" + resultBean.phoneNumber + "phoneType--" + resultBean.phoneType + "rebindToCallPlanId--" + getIntent().getIntExtra("callPlanId", 0) + "specialNumber--" + resultBean.sent);
                Jucore.getInstance().getBriveToInst()
                        .RebindPhoneNumToCallPlan(0, 2, resultBean.countryCode, resultBean.areaCode, resultBean.phoneNumber, resultBean.phoneType, getIntent().getIntExtra("callPlanId", 0), resultBean.sent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("PrivateConfirmPhoneNumberActivity", e.getMessage());
            dismissLoadingDialog();
        }
        showNetworkError();
    }

    public final void handleIndex() {
        // Targets are checked in this order: main with phone, main default, the three choice
        // dialogs, and otherwise phone details. Example: REDIRECT_CHOICE_1 shows
        // showChoiceDialog(this, 1) and does not finish this activity.
        if (mHasGoTo) { // 是否要跳转界面
            mHasGoTo = false;

            if (AccountConstants.REDIRECT_MAIN_WITH_PHONE.equals(AccountConstants.redirectTarget)) {
                goToMainWithPhone();
            } else if (AccountConstants.REDIRECT_MAIN_DEFAULT.equals(AccountConstants.redirectTarget)) {
                goToMainDefault();
            } else {
                if (AccountConstants.REDIRECT_CHOICE_0.equals(AccountConstants.redirectTarget)) {
                    showChoiceDialog(this, 0);
                } else if (AccountConstants.REDIRECT_CHOICE_1.equals(AccountConstants.redirectTarget)) {
                    showChoiceDialog(this, 1);
                } else if (AccountConstants.REDIRECT_CHOICE_2.equals(AccountConstants.redirectTarget)) {
                    showChoiceDialog(this, 2);
                } else {
                    goToPhoneDetails();
                }
            }
            // The shared target is cleared once it is used, so a later screen does not act on the
            // same redirect.
            AccountConstants.redirectTarget = "";
        }
    }

    // 主页【私密号码】界面
    public final void goToMainHome() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(AccountConstants.EXTRA_TARGET, AccountConstants.TARGET_MAIN_HOME);
        // CLEAR_TOP removes activities above an existing MainActivity in the task, and finish()
        // also closes this one; goToMainPage, goToMainDefault and goToMainWithPhone follow the
        // same pattern.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // 主页【私密号码】界面
    public final void goToMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(AccountConstants.EXTRA_TARGET, AccountConstants.TARGET_MAIN_PAGE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // 主页默认界面
    public final void goToMainDefault() {

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(AccountConstants.EXTRA_TARGET, AccountConstants.TARGET_MAIN_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // 主页 有电话 界面
    public final void goToMainWithPhone() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(AccountConstants.EXTRA_TARGET, AccountConstants.TARGET_MAIN_WITH_PHONE);
        // The confirmed number is passed so MainActivity can open the phone target with it.
        intent.putExtra(AccountConstants.EXTRA_PHONE_NUMBER, codeBean.phoneNumber);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // 跳转 私密号码详情界面
    public final void goToPhoneDetails() {
        Intent intent = new Intent(this, PrivatePhoneNumberDetailsActivity.class);
        // The intent's number wins when present, and codeBean's number fills in otherwise. With a
        // coupon, codeBean's number always replaces it; for example an intent number "5551234"
        // gives way to codeBean.phoneNumber.
        String phoneNumber = getIntent().getStringExtra("phone_number");
        if (!StringUtil.isEmpty(phoneNumber)) {
            intent.putExtra("phone_number", phoneNumber); // 电话号码
        } else {

            if (codeBean != null) {
                intent.putExtra("phone_number", codeBean.phoneNumber); // 电话号码
            }
        }
        if (isCouponCode) { // 使用优惠券
            if (codeBean != null) {
                intent.putExtra("phone_number", codeBean.phoneNumber); // 电话号码
            }
        }
        // go_to is always 1 from this screen.
        intent.putExtra("go_to", 1);
        startActivity(intent);
        finish();
    }

    public final void applyNumberSetting() {
        TelviVexSettingParam param = new TelviVexSettingParam();
        param.phoneNumber = codeBean.phoneNumber;
        param.displayName = displayName;
        // The boolean primaryFlag is sent as 1 or 0 in the settings parameter.
        param.primaryFlag = primaryFlag ? 1 : 0;
        try {
            Jucore.getInstance().getBriveToInst().TelviVexSetting(0, 2, param);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("PrivateConfirmPhoneNumberActivity", e.getMessage());
            dismissLoadingDialog();
        }
        showNetworkError();
    }

    public final void savePhoneBean() {
        // Unlike manageNumber, this keeps codeBean.verified and note as they are and takes
        // displayName straight from the field.
        PhoneBean bean = new PhoneBean();
        bean.countryCode = codeBean.countryCode;
        bean.areaCode = codeBean.areaCode;
        bean.phoneNumber = codeBean.phoneNumber;
        bean.payType = 1;
        bean.primaryFlag = codeBean.verified;
        bean.displayName = displayName;
        bean.hidden = codeBean.sent;
        bean.createTime = System.currentTimeMillis();
        bean.type = 0;
        bean.sortOrder = 0;
        bean.providerId = codeBean.providerId;
        if (codeBean.isoCountryName != null && codeBean.isoCountryName.equals("CA")) {
            bean.packageServiceId = "CM00001";
        } else {
            bean.packageServiceId = codeBean.packageServiceId == null ? "" : codeBean.packageServiceId;
        }

        bean.status = getIntent().getIntExtra("callPlanId", 0);
        Logger.info("TAG", "phone2--" + getIntent().getStringExtra("phone_number"));
        Logger.info("TAG", "phone3--" + bean.phoneNumber);
        // Update, delete, then save run in this order for the current user; the old number comes
        // from the intent's "phone_number" extra and the new one from the bean.
        TelviVexTableOperation.updatePhoneNumber(String.valueOf(AppState.getInstance().getUserId()),
                getIntent().getStringExtra("phone_number"), bean.phoneNumber);
        TelviVexTableOperation.deletePhoneNumber(String.valueOf(AppState.getInstance().getUserId()),
                getIntent().getStringExtra("phone_number"));
        TelviVexTableOperation.savePhoneBean(String.valueOf(AppState.getInstance().getUserId()), bean);
    }

    /*
     * 请求余额
     */
    public final void fetchBalance() {
        try {
            // As with fetchNumberList, a failure is only logged.
            Jucore.getInstance().getBriveToInst().GetMyBalance(0, 2);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("PrivateConfirmPhoneNumberActivity", e.getMessage());
        }
    }

    public void showChoiceDialog(Activity context, int confirm) {
        // With a null context no dialog is built. A finishing activity skips show(), since showing
        // a dialog on a window that is going away can throw BadTokenException.
        if (context == null) {
            return;
        }
        MessageDialog messageDialog = new MessageDialog(context);
        messageDialog.setTitleText(phoneNumberFormat);
        messageDialog.showMessageRes(R.string.Key_6856);
        messageDialog.setOneButton(R.string.Key_6857, new ConfirmPhoneNumberFirstClickListener(this));
        messageDialog.setTwoButton(R.string.Key_6858, new ConfirmPhoneNumberSecondClickListener(this));
        // Only the cancel listener gets the confirm index that handleIndex chose from
        // redirectTarget.
        messageDialog.setThreeButton(R.string.cancel, new ConfirmPhoneNumberIndexClickListener(this, confirm));
        if (!context.isFinishing()) {
            Logger.info("PrivateConfirmPhoneNumberActivity", "!((Activity)context).isFinishing(): true");
            messageDialog.show();
        } else {
            Logger.info("PrivateConfirmPhoneNumberActivity", "!((Activity)context).isFinishing(): false");
        }
    }

    /**
     * These static accessors hand fields to other classes without changing them.
     */
    public static String getDisplayName(PrivateConfirmPhoneNumberActivity activity) {
        return activity.displayName;
    }

    public static CodeBean getCodeBean(PrivateConfirmPhoneNumberActivity activity) {
        return activity.codeBean;
    }

    /**
     * Each call* helper forwards to the instance method of the same purpose, keeping its finish()
     * and Intent behaviour.
     */
    public static void callGoToMainDefault(PrivateConfirmPhoneNumberActivity activity) {
        activity.goToMainDefault();
    }

    public static void callGoToMainWithPhone(PrivateConfirmPhoneNumberActivity activity) {
        activity.goToMainWithPhone();
    }

    public static void callGoToMainHome(PrivateConfirmPhoneNumberActivity activity) {
        activity.goToMainHome();
    }

    public static void callGoToMainPage(PrivateConfirmPhoneNumberActivity activity) {
        activity.goToMainPage();
    }

    public static void callGoToPhoneDetails(PrivateConfirmPhoneNumberActivity activity) {
        activity.goToPhoneDetails();
    }

    public static boolean getPrimaryFlag(PrivateConfirmPhoneNumberActivity activity) {
        return activity.primaryFlag;
    }

    public static void callOpenSelectPackage(PrivateConfirmPhoneNumberActivity activity) {
        activity.openSelectPackage();
    }

    public static void callOpenMultiCountryPackage(PrivateConfirmPhoneNumberActivity activity) {
        activity.openMultiCountryPackages();
    }

    /**
     * Sends the name and primary-flag settings for the confirmed number through Jucore.
     */
    public static void callApplyNumberSetting(PrivateConfirmPhoneNumberActivity activity) {
        activity.applyNumberSetting();
    }

    /**
     * Replaces the stored row for the intent's number with the confirmed bean.
     */
    public static void callSavePhoneBean(PrivateConfirmPhoneNumberActivity activity) {
        activity.savePhoneBean();
    }

    public static void callFetchNumberList(PrivateConfirmPhoneNumberActivity activity) {
        activity.fetchNumberList();
    }

    /**
     * Requests the balance through Jucore; a failure is only logged.
     */
    public static void callFetchBalance(PrivateConfirmPhoneNumberActivity activity) {
        activity.fetchBalance();
    }
}
