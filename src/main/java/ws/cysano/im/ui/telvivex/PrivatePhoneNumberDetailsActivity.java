/*
 * Shows the details of one private phone number, named by the "phone_number" intent extra. Each
 * time the screen resumes, or a child screen started for a result returns, it reloads the
 * PhoneBean and its Callplan from the local table and redraws minutes, texts, days left, the renew
 * label and forwarding state. Making the number the default, or pausing and resuming it, sends a
 * TelviVexSetting request through Jucore and shows a loading dialog. The receiver, the handler and
 * the dialog listeners act on the screen through the static entry points. The fields firstLoad,
 * reloadPending and previousMinutes carry state from one refresh to the next.
 */
package ws.cysano.im.ui.telvivex;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.GaReporter;
import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.core.account.AccountConstants;
import app.core.AlertHelper;
import app.alipay.codec.ProductCatalog;
import app.ui.country.PhoneNumbers;
import app.ui.dialog2.CustomDialog;
import app.premium.analytics.PremiumFeatureTypes;
import app.telvivex.ui.PhoneNumberDetailsFailureRunnable;
import app.telvivex.ui.PrivatePhoneNumberDetailsActionListener;
import app.telvivex.ui.PrivatePhoneNumberDetailsClickListener;
import app.telvivex.ui.PrivatePhoneNumberDetailsDialogCancelListener;
import app.telvivex.ui.PrivatePhoneNumberDetailsDialogDismissListener;
import app.telvivex.ui.PrivatePhoneNumberDetailsHandler;
import app.telvivex.ui.PrivatePhoneNumberDetailsReceiver;
import app.util.ClickGuard;
import app.util.DateFormats;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.TelviVexUtils;
import app.util.ToastUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.Types.DataStructs.TelviVexSettingParam;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public class PrivatePhoneNumberDetailsActivity extends BasePrivateActivity implements OnClickListener {
    /**
     * Cleared by refreshPage the first time it finds no call plan or draws the page. While it is
     * true, refreshPage marks the number as read and takes the first-load branch when no plan
     * exists.
     */
    public boolean firstLoad = true;
    /**
     * Changed only through setReloadPending. When it is true on a first load with no call plan,
     * package selection opens instead of the loading dialog.
     */
    public boolean reloadPending = false;
    public boolean syncing = false;
    public PhoneBean phoneBean;
    public TextView callForwardStatusView;
    public TextView voicemailStatusView;
    public TextView packageNameView;
    public TextView phoneNameView;
    public CMCheckBox defaultCheckBox;
    public CMCheckBox pauseCheckBox;
    public TextView delayView;
    /**
     * Minutes balance from the previous successful refresh. It starts at 0, so the first refresh
     * never resets the call delay.
     */
    public int previousMinutes;

    /**
     * Listens for the set-param and package-details actions. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    public BroadcastReceiver settingReceiver = new PrivatePhoneNumberDetailsReceiver(this);

    public Handler uiHandler = new PrivatePhoneNumberDetailsHandler(this);

    // Entry points used by the receiver, handler and dialog listeners of this screen.
    public static void callApplyDefaultSetting(PrivatePhoneNumberDetailsActivity activity) {
	activity.applyDefaultSetting();
    }

    public static PhoneBean getPhoneBean(PrivatePhoneNumberDetailsActivity activity) {
	return activity.phoneBean;
    }

    public static void callBroadcastPackageDetails(PrivatePhoneNumberDetailsActivity activity) {
	activity.broadcastPackageDetails();
    }

    public static void callRefreshSettingViews(PrivatePhoneNumberDetailsActivity activity) {
	activity.refreshSettingViews();
    }

    public static void callPostRefresh(PrivatePhoneNumberDetailsActivity activity) {
	activity.postRefresh();
    }

    public static void callApplyPauseSetting(PrivatePhoneNumberDetailsActivity activity) {
	activity.applyPauseSetting();
    }

    /**
     * Returns the value it stored, so a caller can set the flag and test it in one expression.
     */
    public static boolean setReloadPending(PrivatePhoneNumberDetailsActivity activity, boolean pending) {
	activity.reloadPending = pending;
	return pending;
    }

    /**
     * onResume passes 1 and onActivityResult passes 3. The missing-plan branch of refreshPage also
     * has a case for 2.
     */
    public static void callRefreshPage(PrivatePhoneNumberDetailsActivity activity, int source) {
	activity.refreshPage(source);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.view_private_phone_number_details);

	// Views are bound here, before onResume runs refreshPage, because refreshPage and
	// refreshSettingViews write to these fields.
	initViews();
	registerSettingReceiver();
	queryBalance();
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	
	if (null != settingReceiver) {
	    unregisterReceiverSafely(settingReceiver);
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	refreshPage(1);
    }

    public final void queryBalance() {
	// A failed balance query is logged and swallowed, so onCreate still finishes.
	try {
	    // 查询套餐余额
	    Jucore.getInstance().getBriveToInst().GetMyBalance(0L, 4);
	} catch (Exception e) {
	    e.printStackTrace();
	    Logger.error("PrivatePhoneNumberDetailsActivity", e.getMessage());
	}
    }

    @Override
    public void onBackPressed() {
	
	// Only when the screen was opened with go_to 1 and a non-empty phone_number does it first open
	// another screen with CLEAR_TOP. In every other case back just closes this screen.
	if (getIntent().getIntExtra("go_to", -1) == 1) {
		    
		if (!DateTextUtil.isEmpty(getIntent().getStringExtra("phone_number"))) {
		    	if (AccountConstants.showGetNumberPage)
		    	{
				 Intent intent = new Intent(this, PrivateGetAPhoneNumberActivity.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(intent);
		    	} 
		    	else
		    	{
		    	    // With no active numbers for the user the interim screen opens, otherwise the
		    	    // number manager opens.
		    	    if (TelviVexTableOperation.countActiveNumbers(String.valueOf(AppState.getInstance().getUserId())) == 0) {
				 Intent intent = new Intent(this, PrivateInterimActivity.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(intent);
		    	    } else {
				 Intent intent = new Intent(this, PrivatePhoneNumberManagerActivity.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(intent);
		    	    }
		    	}
		}
	}

	// Runs in every case, so this screen closes even after another screen was launched.
	super.onBackPressed();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Request codes 1 and 2 come from openSelectPackageActivity and openRenewActivity. The result
	// code is not checked. Source 3 makes refreshPage finish the screen if there is still no plan
	// after the first load.
	if (requestCode == 1 || requestCode == 2) {
	    refreshPage(3);
	}
    }

    public final void initViews() {
	delayView = (TextView) findViewById(R.id.tv_delay);
	defaultCheckBox = (CMCheckBox) findViewById(R.id.iv_default);
	pauseCheckBox = (CMCheckBox) findViewById(R.id.iv_pause);
	voicemailStatusView = (TextView) findViewById(R.id.tv_voicemail_status);
	callForwardStatusView = (TextView) findViewById(R.id.tv_call_forward_status);
	phoneNameView = (TextView) findViewById(R.id.tv_phone_name);
	packageNameView = (TextView) findViewById(R.id.tv_package_name);
    }

    private void registerSettingReceiver() {
	IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM");
	filter.addAction("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS");
	registerReceiverSafely(settingReceiver, filter);
    }

    @Override
    public void onClick(View v) {
	Intent intent;

	// Most branches read phoneBean, which the refreshPage call in onResume sets before any click
	// can arrive.
	switch (v.getId()) {
	case R.id.rl_call_forward:
	    intent = new Intent(this, PrivateTransferActivity.class);
	    intent.putExtra("phone_number", phoneBean.phoneNumber);
	    intent.putExtra("country_code", phoneBean.countryCode);
	    this.startActivity(intent);
	    break;
	case R.id.rl_voicemail_set:
	    // Without the premium feature an alert is shown in place of the voicemail settings.
	    if (!PremiumFeatureTypes.isEnabled()) {
		AlertHelper.showFeatureAlert("B4", this);
	    } else {
		intent = new Intent(this, VoiceMailSetActivity.class);
		intent.putExtra("phone_number", phoneBean.phoneNumber);
		this.startActivity(intent);
	    }

	    break;
	case R.id.rl_block_unwant_call:
	    Intent filterIntent = new Intent(this, PrivateFilterActivity.class);
	    filterIntent.putExtra("phone_number", phoneBean.phoneNumber);
	    this.startActivity(filterIntent);
	    break;
	case R.id.rl_renewals:
	    // A null tag means a normal refill or renewal. refreshPage tags the row with the reselect
	    // string for trial plans or sortOrder 4, and that sends the user to package selection.
	    if (v.getTag() == null) {
		GaReporter.logEventIfNotNull(this, "private_number_refill", "phone number detail page click refill",
			null, 0L);
		openRenewActivity();
	    } else {
		openSelectPackageActivity();
	    }
	    break;
	case R.id.rl_phone_name:
	    Intent phoneNameIntent = new Intent(this, PrivateModifyPhoneNameActivity.class);
	    phoneNameIntent.putExtra("phone_number", phoneBean.phoneNumber);
	    this.startActivity(phoneNameIntent);
	    break;
	case R.id.iv_back:
	    TelviVexUtils.hideKeyboard(this, v);
	    onBackPressed();
	    break;
	case R.id.iv_default:
	    // Taps on the default switch within 3000 ms of the previous one are dropped, so duplicate
	    // requests are not sent.
	    if (ClickGuard.isFastClick(3 * 1000L, R.id.iv_default)) {
		return;
	    }

	    applyDefaultSetting();
	    break;
	case R.id.iv_pause:
	    showConfirmDialog(phoneBean);
	    break;
	case R.id.rl_personal_notification:
	    Intent notificationIntent = new Intent();
	    notificationIntent.setClass(PrivatePhoneNumberDetailsActivity.this, PrivateNotificationActivity.class);
	    notificationIntent.putExtra("phone_number", phoneBean.phoneNumber);
	    startActivity(notificationIntent);
	    break;
	default:
	    break;
	}
    }

    /**
     * Loads the number and its plan again from local storage and then redraws every field. If the
     * number is missing, or the plan is missing, it returns early; the case for a missing plan
     * depends on firstLoad and on source.
     */
    public final void refreshPage(int source) {
	
	String userId = String.valueOf(AppState.getInstance().getUserId());
	// A number is marked read only on the first load, and not when the screen was opened with
	// go_to 1.
	if (firstLoad &&
	    getIntent().getIntExtra("go_to", -1) != 1) {
		TelviVexTableOperation.markAsRead(userId,
			getIntent().getStringExtra("phone_number"));
	    }
	phoneBean = TelviVexTableOperation.getFirstPhoneBean(userId,
		getIntent().getStringExtra("phone_number"));
	
	// If the number is no longer stored for this user, the screen closes.
	if (null == phoneBean) {
	    Logger.info("PrivatePhoneNumberDetailsActivity", "没查找到号码, phone:"
		    + getIntent().getStringExtra("phone_number"));
	    finish();
	    return;
	}

	// The loading dialog is created once and reused. It cannot be cancelled, so it stays up until
	// it is dismissed.
	if (null == loadingDialog) {
	    loadingDialog = new LoadingDialog(this);
	    loadingDialog.setIndeterminate(true);
	    loadingDialog.setCancelable(false);
	}
    
	Callplan callPlan = TelviVexTableOperation.queryCallPlan(userId,
		phoneBean.phoneNumber);
	// With no plan on the first load, either package selection opens (reloadPending) or the
	// loading dialog shows, and then showNetworkError runs. On later loads, source 1 opens package
	// selection for sortOrder 0 or 4 and otherwise shows a toast and closes, source 3 closes, and
	// source 2 changes nothing on screen.
	if (null == callPlan) {
	    if (firstLoad) {
		firstLoad = false;

		if (reloadPending) {
		    callPlan = new Callplan();
		    openSelectPackageActivity();
		} else {
		    showLoadingDialog();
		}
		showNetworkError();
	    } else {
		switch (source) {
		case 1:
		    if (phoneBean.sortOrder == 0 || phoneBean.sortOrder == 4) {
			callPlan = new Callplan();
			openSelectPackageActivity();
		    } else {
			Logger.info("PrivatePhoneNumberDetailsActivity", "没查找到号码, phone:"
				+ getIntent().getStringExtra("phone_number"));
			ToastUtil.showToast(this, R.string.private_toast_server_failure);
			finish();
		    }
		    break;
		case 2:
		    callPlan = new Callplan();
		    break;
		case 3:
		    finish();
		    break;
		default:
		    break;
		}
	    }
	    // Every missing-plan path returns here, so the views keep the values from the previous
	    // draw.
	    return;
	}

	firstLoad = false;

	refreshSettingViews();

	TextView phoneNumberView = (TextView) findViewById(R.id.tv_title);
	// Foreign numbers are shown in international format and local numbers in the local formatted
	// form.
	phoneNumberView.setText(phoneBean.isForeignCountry() ? phoneBean.getInternationalNumber() : phoneBean.getFormattedNumber());

	phoneNameView.setText(phoneBean.displayName);
	packageNameView.setText(new ProductCatalog().getPlanName(this, callPlan.productId));

	// The six expiration hint and goto views are hidden again on every refresh.
	TextView minuteExrirationTextView = (TextView) findViewById(R.id.tv_package_expiration_text);
	minuteExrirationTextView.setVisibility(View.GONE);

	TextView minuteExpirationGotoTxt = (TextView) findViewById(R.id.tv_package_expriration_goto);
	minuteExpirationGotoTxt.setVisibility(View.GONE);

	TextView smsExpirationTextView = (TextView) findViewById(R.id.tv_package_text_text);
	smsExpirationTextView.setVisibility(View.GONE);

	TextView smsExpirationGotoTxt = (TextView) findViewById(R.id.tv_package_text_goto);
	smsExpirationGotoTxt.setVisibility(View.GONE);

	TextView numberExpirationTextView = (TextView) findViewById(R.id.tv_package_min_text);
	numberExpirationTextView.setVisibility(View.GONE);

	TextView numberExpirationGotoTxt = (TextView) findViewById(R.id.tv_package_min_goto);
	numberExpirationGotoTxt.setVisibility(View.GONE);
	
	TextView minutesBalanceTextView = (TextView) findViewById(R.id.tv_package_expiration_total);
	minutesBalanceTextView.setTextColor(getResources().getColor(R.color.black));
	
	TextView smsBalanceTextView = (TextView) findViewById(R.id.tv_package_text_total);
	smsBalanceTextView.setTextColor(getResources().getColor(R.color.black));
	
	TextView minutesTotalTextView = (TextView) findViewById(R.id.tv_package_min_total);
	minutesTotalTextView.setTextColor(getResources().getColor(R.color.black));

	// Remaining minutes are the plan maximum less incoming and outgoing use. For example 100 - 20
	// - 30 gives 50. Texts use the same rule.
	int minutesBalance = callPlan.maxTotalMinutes - callPlan.usedMinutesIn - callPlan.usedMinutesOut;
	int smsBalance = callPlan.maxTotalTexts - callPlan.usedTextsIn - callPlan.usedTextsOut;
	// Days left come from the number's expireTime in milliseconds.
	int numberBalance = DateFormats.millisToDays((long) phoneBean.expireTime);
	Logger.info("PrivatePhoneNumberDetailsActivity", phoneBean.phoneNumber + ", callplanId:" + callPlan.productId
		+ ", maxMins:" + previousMinutes + ", remainMins, " + minutesBalance
		+ ", remainDays:" + numberBalance);
	// A rise in the balance since the previous refresh, for example from 10 to 110 after a refill,
	// clears the stored get-number time. A previous value of 0 skips this step.
	if (previousMinutes > 0 && previousMinutes < minutesBalance) {
	    resetCallDelay();
	}
	previousMinutes = minutesBalance;

	// Balances of 1 or less use the singular string, and a negative balance is shown as 0. For
	// example -3 shows the singular form with 0.
	if (minutesBalance <= 1) {
	    minutesTotalTextView.setText(getString(R.string.private_text_mins_single, minutesBalance > 0 ? minutesBalance : 0));
	} else {
	    minutesTotalTextView.setText(getString(R.string.private_text_mins, minutesBalance > 0 ? minutesBalance : 0));
	}

	if (smsBalance <= 1) {
	    smsBalanceTextView.setText(getString(R.string.private_text_sms_single, smsBalance > 0 ? smsBalance : 0));
	} else {
	    smsBalanceTextView.setText(getString(R.string.private_text_sms, smsBalance > 0 ? smsBalance : 0));
	}

	// This view shows the number's days left, or the expired text once 0 or fewer days remain.
	if (numberBalance <= 0) {
	    minutesBalanceTextView.setText(R.string.private_phone_expired);
	} else {
	    minutesBalanceTextView.setText(getString(R.string.private_text_days_brackets, numberBalance + ""));
	}

	// Trial plans and numbers with sortOrder 4 show "reselect" and tag the renew row, which makes
	// onClick open package selection.
	if ("Trial calling plan".equals(callPlan.planName) || phoneBean.sortOrder == 4) {
	    TextView renewTextView = (TextView) findViewById(R.id.tv_renew);
	    renewTextView.setText(R.string.private_btn_reselect);

	    RelativeLayout renewalsButton = (RelativeLayout) findViewById(R.id.rl_renewals);
	    renewalsButton.setTag(R.string.private_btn_reselect);
	} else {
	    // An expired number shows the renewals label and a live one shows refills. Both clear the
	    // tag so that onClick takes the renew path.
	    if (numberBalance <= 0) {
		TextView renewTextView = (TextView) findViewById(R.id.tv_renew);
		renewTextView.setText(R.string.private_btn_renewals);
	    } else {
		TextView renewTextView = (TextView) findViewById(R.id.tv_renew);
		renewTextView.setText(R.string.private_btn_refills);
	    }

	    RelativeLayout renewalsButton = (RelativeLayout) findViewById(R.id.rl_renewals);
	    renewalsButton.setTag(null);
	}

	// These two product ids replace the text count with the unlimited label.
	if ("ST_AND_IAP_CALLINGPLAN_11".equals(callPlan.productId)
		|| "ST_AND_NEWCALLINGPLAN_01".equals(callPlan.productId)) {
		smsBalanceTextView.setText(R.string.private_unlimited_text);
	}
	
	// The delay notice shows only while a trade number for this phone has not been deleted.
	delayView.setVisibility(TelviVexTableOperation.hasUndeletedTradeNo(userId, phoneBean.phoneNumber) ? View.VISIBLE : View.GONE);
	
	// A forward number is shown only when forwarding is on and a forward number is stored;
	// otherwise the off text is shown.
	if (phoneBean.callForwardFlag) {
	    if (!DateTextUtil.isEmpty(phoneBean.forwardNumber)) {
		String display = getForwardDisplayNumber();
		callForwardStatusView.setText(display);
	    } else {
		callForwardStatusView.setText(R.string.voicemail_off_textview);
	    }
	} else {
	    callForwardStatusView.setText(R.string.voicemail_off_textview);
	}
    }

    /**
     * Request code 2 makes onActivityResult refresh the page. Unlike package selection, the
     * CodeBean here carries the pay type.
     */
    public final void openRenewActivity() {
	Intent intent = new Intent(this, PrivateRenewActivity.class);
	intent.putExtra("phone_number", phoneBean.phoneNumber);
	CodeBean codeBean = new CodeBean();
	codeBean.phoneType = phoneBean.payType;
	codeBean.phoneNumber = phoneBean.phoneNumber;
	codeBean.countryCode = phoneBean.countryCode;
	codeBean.areaCode = phoneBean.areaCode;
	codeBean.sent = phoneBean.hidden;
	intent.putExtra("code_bean", codeBean);
	startActivityForResult(intent, 2);
    }

    /**
     * Request code 1 makes onActivityResult refresh the page. The is_renew flag and the formatted
     * number go along with the CodeBean.
     */
    public final void openSelectPackageActivity() {
	Intent intent = new Intent(this, PrivateSelectPackageActivity.class);
	intent.putExtra("phone_number", phoneBean.phoneNumber);
	intent.putExtra("phone_number_format", phoneBean.getFormattedNumber());
	CodeBean codeBean = new CodeBean();
	codeBean.phoneNumber = phoneBean.phoneNumber;
	codeBean.countryCode = phoneBean.countryCode;
	codeBean.areaCode = phoneBean.areaCode;
	codeBean.sent = phoneBean.hidden;
	intent.putExtra("code_bean", codeBean);
	intent.putExtra("is_renew", true);
	startActivityForResult(intent, 1);
    }

    /**
     * The broadcast is limited to this app's package. Its action is one that settingReceiver is
     * registered for, so this screen's own receiver also receives it.
     */
    public final void broadcastPackageDetails() {
	Intent intent = new Intent("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS");
	intent.setPackage(PrivatePhoneNumberDetailsActivity.this.getPackageName());
	intent.putExtra("result", true);
	sendBroadcast(intent);
    }

    /**
     * A suspended number gets the restore prompt and an active one gets the pause prompt. Each
     * dialog gets its own confirm listener and its own cancel listener.
     */
    public final void showConfirmDialog(PhoneBean entity) {
	if (entity.suspendFlag) {
	    CustomDialog unpauseDialog = new CustomDialog(this);
	    unpauseDialog.setTitle(R.string.info);
	    unpauseDialog.showMessageResource(R.string.Key_6214_restore_suspended);
	    unpauseDialog.setPositiveButton(R.string.ok, new PrivatePhoneNumberDetailsClickListener(this));
	    unpauseDialog.setNegativeButton(R.string.cancel, new PrivatePhoneNumberDetailsDialogDismissListener(this, unpauseDialog));
	    unpauseDialog.show();
	    
	} else {
	    CustomDialog pauseDialog = new CustomDialog(this);
	    pauseDialog.setTitle(R.string.info);
	    pauseDialog.showMessageResource(R.string.private_text_dialog_private_number);
	    pauseDialog.setPositiveButton(R.string.ok, new PrivatePhoneNumberDetailsActionListener(this));
	    pauseDialog.setNegativeButton(R.string.cancel, new PrivatePhoneNumberDetailsDialogCancelListener(this, pauseDialog));
	    pauseDialog.show();
	}
    }

    /**
     * Lapsed numbers (sortOrder 4) get a toast and no request. Otherwise every current setting is
     * copied and only suspendFlag is inverted: a suspended number sends 0 and an active one sends
     * 1.
     */
    public final void applyPauseSetting() {
	if (phoneBean.sortOrder == 4) {
	    Toast.makeText(this, R.string.private_toast_number_lapsed, Toast.LENGTH_LONG).show();
	    return;
	}

	showLoadingDialog();
	TelviVexSettingParam param = new TelviVexSettingParam();
	param.phoneNumber = phoneBean.phoneNumber;
	param.displayName = phoneBean.displayName;
	param.primaryFlag = phoneBean.primaryFlag ? 1 : 0;
	param.silentFlag = phoneBean.silentFlag ? 1 : 0;
	param.suspendFlag = phoneBean.suspendFlag ? 0 : 1;
	param.callForwardFlag = phoneBean.callForwardFlag ? 1 : 0;
	param.forwardNumber = phoneBean.forwardNumber;
	param.forwardCountryCode = phoneBean.forwardCountryCode;
	param.forwardDestCode = phoneBean.forwardDestCode;
	param.useVoicemail = phoneBean.useVoicemail;
	param.defaultGreetings = phoneBean.defaultGreetings;
	param.autoSMSReply = phoneBean.autoSMSReply;
	param.voicemailId = phoneBean.voicemailId;
	param.autoSMSContent = phoneBean.autoSMSContent;
	Logger.info("PrivatePhoneNumberDetailsActivity", "pause: " + param.suspendFlag);
	try {
	    Jucore.getInstance().getBriveToInst().TelviVexSetting(4L, 1, param);
	} catch (Exception e) {
	    e.printStackTrace();
	    Logger.error("PrivatePhoneNumberDetailsActivity", e.getMessage());
	    dismissLoadingDialog();
	}
	showNetworkError();
    }

    /**
     * Both switches share one 67 x 46 dp, right-aligned, vertically centred layout object.
     */
    public final void refreshSettingViews() {
	// set default size
	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(67), dpToPx(46));
	layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	defaultCheckBox.setLayoutParams(layoutParams);
	pauseCheckBox.setLayoutParams(layoutParams);
	
	// A number that is already the default has its default switch disabled and its click listener
	// removed, so it cannot be toggled off here.
	if (phoneBean.primaryFlag) {
	    defaultCheckBox.setOnClickListener(null);
	    defaultCheckBox.setEnabled(false);
	    defaultCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_disable));
	} else {
	    defaultCheckBox.setEnabled(true);
	}
	
	pauseCheckBox.setChecked(phoneBean.suspendFlag);

	// Only the value 1 counts as voicemail on; any other value shows off.
	if (phoneBean.useVoicemail == 1) {
	    voicemailStatusView.setText(R.string.voicemail_on_textview);
	} else {
	    voicemailStatusView.setText(R.string.voicemail_off_textview);
	}
    }

    /**
     * Clears the stored get-number time for the number in the intent extra, not for phoneBean.
     */
    public final void resetCallDelay() {
	TelviVexTableOperation.clearGetNumberTime(String.valueOf(AppState.getInstance().getUserId()),
		getIntent().getStringExtra("phone_number"));
    }

    /**
     * Posts the failure runnable to the UI thread, so callers on other threads can use this.
     */
    public final void postRefresh() {
	runOnUiThread(new PhoneNumberDetailsFailureRunnable(this));
    }

    /**
     * Returns silently for numbers that are unusable or already the default, and shows a toast for
     * lapsed ones. When a request is sent it always has primaryFlag 1 and suspendFlag 0, so making
     * a number the default also resumes it.
     */
    public final void applyDefaultSetting() {
	if (phoneBean.sortOrder == 4) {
	    Toast.makeText(this, R.string.private_toast_number_lapsed, Toast.LENGTH_LONG).show();
	    return;
	}

	if (!TelviVexTableOperation.isPhoneBeanUsable(
		String.valueOf(AppState.getInstance().getUserId()), phoneBean)) {
	    return;
	}

	if (phoneBean.primaryFlag) {
	    return;
	}

	showLoadingDialog();
	TelviVexSettingParam param = new TelviVexSettingParam();
	param.phoneNumber = phoneBean.phoneNumber;
	param.displayName = phoneBean.displayName;
	param.primaryFlag = phoneBean.primaryFlag ? 0 : 1;
	param.silentFlag = phoneBean.silentFlag ? 1 : 0;
	param.suspendFlag = 0;
	param.callForwardFlag = phoneBean.callForwardFlag ? 1 : 0;
	param.forwardNumber = phoneBean.forwardNumber;
	param.forwardCountryCode = phoneBean.forwardCountryCode;
	param.forwardDestCode = phoneBean.forwardDestCode;
	param.useVoicemail = phoneBean.useVoicemail;
	param.defaultGreetings = phoneBean.defaultGreetings;
	param.autoSMSReply = phoneBean.autoSMSReply;
	param.voicemailId = phoneBean.voicemailId;
	param.autoSMSContent = phoneBean.autoSMSContent;
	try {
	    Jucore.getInstance().getBriveToInst().TelviVexSetting(4L, 0, param);
	} catch (Exception e) {
	    e.printStackTrace();
	    Logger.error("PrivatePhoneNumberDetailsActivity", e.getMessage());
	    dismissLoadingDialog();
	}
	showNetworkError();
    }

    /**
     * Country code 86 is formatted without a prefix. Otherwise, if the number's own country (not
     * the forward country) is special, the bean's own display is used. Any other case gets "+code
     * " before the formatted number, for example "+44 " for code 44.
     */
    public final String getForwardDisplayNumber() {
	int forwardCountryCode = phoneBean.forwardCountryCode;
	if (forwardCountryCode == 86) {
	    return TelviVexUtils.formatPhoneNumberDisplay(phoneBean.forwardNumber, forwardCountryCode);
	} else {
	    if (PhoneNumbers.isSpecialCountry(phoneBean.countryCode)) {
		return phoneBean.getForwardNumberDisplay();
	    } else {
		return "+" + phoneBean.forwardCountryCode + " " + 
			TelviVexUtils.formatPhoneNumberDisplay(phoneBean.forwardNumber, phoneBean.forwardCountryCode);
	    }
	}
    }

    /**
     * The result is truncated to an int. For example, at a display density of 2.0, 67 dp gives 134
     * px.
     */
    public final int dpToPx(int dp) {
	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
