/*
 * Runs a card-payment screen: it collects card number, expiry, CVV, cardholder name, country and
 * postal code, checks each field, and sends an encrypted order through the Jucore client. onCreate
 * wires everything in three steps: bindViews, then initFromIntent, then bindListeners, which also
 * registers waitReceiver for the result broadcast. A buy click flows through onClick and
 * onPurchaseClicked to submitPurchase. submitPurchase starts a 30-second timeout on the shared
 * Timer and picks a request type from fromSource. The public fields and static accessors let the
 * receiver, handler, timeout and text-watcher helpers read and change shared state such as
 * paymentState, errorCode, couponCode and timeoutTask. onDestroy cancels the timer and its task
 * and unregisters the receiver.
 */
package ws.cysano.im.ui.purchase;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import app.analytics.GaReporter;
import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.countrycode.Country;
import app.client.core.state.billing.model.CreditPayBuyInfo.BillingInfo;
import app.client.core.state.billing.model.CreditPayBuyInfo.CardInfo;
import app.client.core.state.billing.model.CreditPayBuyInfo;
import app.client.core.state.billing.model.CreditPayBuyInfo.DeviceInfo;
import app.alipay.codec.Base64Codec;
import app.alipay.codec.ProductCatalog;
import app.alipay.codec.RsaCipher;
import keys.SignKeys;
import app.premium.PremiumFeatureNames;
import app.model.store.CouponItem;
import app.purchase.braintree.CardNumberWatcher;
import app.main.core.ui.braintree.CvvWatcher;
import app.purchase.braintree.ExpiryDateWatcher;
import app.purchase.braintree.FinishPurchaseTask;
import app.main.core.ui.braintree.FullNameWatcher;
import app.purchase.braintree.PaymentTimeoutTask;
import app.purchase.braintree.PostalCodeWatcher;
import app.purchase.braintree.PurchaseHandler;
import app.purchase.braintree.PurchaseResultReceiver;
import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.ui.country.PhoneNumbers;
import app.util.TelviVexUtils;
import app.util.TextConverter;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.BrainTreePurchaseParam;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneInfoCanApply;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.others.CountryListActivity;
import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.im.ui.telvivex.BasePrivateActivity;
import ws.cysano.im.ui.telvivex.PrivateInterimActivity;
import ws.cysano.sentry.R;

public class BrainTreePurchaseActivity extends BasePrivateActivity implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
	
	/**
	 * setErrorVisible(true) clears this flag, and the static setNoError can also change it.
	 * onBackPressed reads it to decide whether to return RESULT_OK with the AndroidPayAlert extra.
	 */
	public boolean noError = true;                                     //出现过输入错误时为false
	public EditText cardNumEdit;
	public EditText expirationEdit;
	public EditText cvvEdit;
	public EditText fullNameEdit;
	public EditText postalCodeEdit;
	public TextView cvvExplanationText;
	public TextView countryText;
	public TextView errorText;
	public TextView postalCodeLabel;
	public ImageView backButton;
	public Button buyButton;
	
	/**
	 * initFromIntent overwrites these defaults with the "planId", "price" and "from" extras.
	 * submitPurchase parses price with new BigDecimal, and fromSource chooses both the validation
	 * rules and the request type.
	 */
	public String planId = "";
	public String couponCode = "";
	public String price = "";
	public String phoneType = "";
	public int quantityMonths = 1;
	public String fromSource = "";
	/**
	 * Starts at -1. In this file it is read and written only through the static getPaymentState
	 * and setPaymentState, which the helper classes use.
	 */
	public int paymentState = -1;
	public String fullName = "";
	/**
	 * initFromIntent replaces this with an empty Country. Until onActivityResult supplies one with
	 * a non-empty domainName, isPostalCodeValid returns false, so the form cannot pass.
	 */
	public Country country;
	
	/* for renew private Phone */
	public boolean isRenew;
	/**
	 * Set only when fromSource is PrivatePackageDetailsActivity or PrivateRenewActivity.
	 * savePhoneBean and openPrivateInterim read its fields directly, and savePhoneBean also casts
	 * it to PrivatePhoneInfoCanApply.
	 */
	public CodeBean codeBean;
	/**
	 * True when TelviVexTableOperation.queryHasPrimaryFlag2 reports false at start-up;
	 * savePhoneBean copies it into the stored PhoneBean.
	 */
	public boolean primaryFlag;
	/* for GiftChooseActivity and ChooseFriendToUseActivity */
	public String receiverUserId = "";
	public String orderAction = "";
	
	/**
	 * Starts at -1, which showPayFailDialog maps to the generic failure message together with the
	 * code.
	 */
	public int errorCode = -1;
	
	/**
	 * These are raw string extras; buildCallPlanFromIntent parses them with Integer.parseInt, so a
	 * missing or non-numeric value throws NumberFormatException there.
	 */
	public String smsCount;
	public String telTime;
	public String validDays;
	public ChatGroup chatGroup = null;
	public boolean multiCountryTag;
	public Dialog paySuccessDialog;
	/**
	 * initFromIntent creates this Timer and onDestroy cancels it and sets it to null.
	 * submitPurchase schedules each PurchaseTimeoutTask on it.
	 */
	public Timer timer;
	public PurchaseTimeoutTask timeoutTask;
	/**
	 * Applied in submitPurchase only when count, expiresAt and validFrom are all greater than
	 * zero; a null extra means no discount.
	 */
	public CouponItem creditCardDiscount;
	public LoadingDialog progressDialog;
	
	/**
	 * The helpers are built in field initialisers with this activity, before onCreate runs.
	 * waitReceiver is registered in bindListeners and unregistered in onDestroy.
	 */
	public BroadcastReceiver waitReceiver = new PurchaseResultReceiver(this);
	public Handler uiHandler = new PurchaseHandler(this);
	public Runnable uiRunnable = new FinishPurchaseTask(this);
	
	// 静态访问方法
	public static LoadingDialog getProgressDialog(BrainTreePurchaseActivity activity) {
		// Each static accessor from here on only returns a field or calls a method of the given
		// activity, so the helper classes can reach members of this activity.
		return activity.progressDialog;
	}
	
	public static void invokeScheduleUiUpdate(BrainTreePurchaseActivity activity) {
		activity.scheduleUiUpdate();
	}
	
	public static boolean getMultiCountryTag(BrainTreePurchaseActivity activity) {
		return activity.multiCountryTag;
	}
	
	public static void invokeBuildCallPlanFromIntent(BrainTreePurchaseActivity activity) {
		activity.buildCallPlanFromIntent();
	}
	
	public static void invokeBuildCallPlanFromResources(BrainTreePurchaseActivity activity) {
		activity.buildCallPlanFromResources();
	}
	
	public static void invokeSavePhoneBean(BrainTreePurchaseActivity activity) {
		activity.savePhoneBean();
	}
	
	public static String getReceiverUserId(BrainTreePurchaseActivity activity) {
		return activity.receiverUserId;
	}
	
	public static ChatGroup getChatGroup(BrainTreePurchaseActivity activity) {
		return activity.chatGroup;
	}
	
	public static void invokeQueryBalance(BrainTreePurchaseActivity activity) {
		activity.queryBalance();
	}
	
	public static void invokeDismissProgressDialog(BrainTreePurchaseActivity activity) {
		activity.dismissProgressDialog();
	}
	
	public static PurchaseTimeoutTask getTimeoutTask(BrainTreePurchaseActivity activity) {
		return activity.timeoutTask;
	}
	
	public static void invokeShowPaySuccessDialog(BrainTreePurchaseActivity activity) {
		activity.showPaySuccessDialog();
	}
	
	public static void invokeDismissPaySuccessDialog(BrainTreePurchaseActivity activity) {
		activity.dismissPaySuccessDialog();
	}
	
	public static String getFromSource(BrainTreePurchaseActivity activity) {
		return activity.fromSource;
	}
	
	public static CodeBean getCodeBean(BrainTreePurchaseActivity activity) {
		return activity.codeBean;
	}
	
	public static EditText getCardNumEdit(BrainTreePurchaseActivity activity) {
		return activity.cardNumEdit;
	}
	
	public static EditText getExpirationEdit(BrainTreePurchaseActivity activity) {
		return activity.expirationEdit;
	}
	
	public static Country getCountry(BrainTreePurchaseActivity activity) {
		return activity.country;
	}
	
	public static EditText getPostalCodeEdit(BrainTreePurchaseActivity activity) {
		return activity.postalCodeEdit;
	}
	
	public static int getPaymentState(BrainTreePurchaseActivity activity) {
		return activity.paymentState;
	}
	
	public static String getCouponCode(BrainTreePurchaseActivity activity) {
		return activity.couponCode;
	}
	
	public static boolean getIsRenew(BrainTreePurchaseActivity activity) {
		return activity.isRenew;
	}
	
	public static void invokeCancelPendingOrder(BrainTreePurchaseActivity activity) {
		activity.cancelPendingOrder();
	}
	
	public static int getErrorCode(BrainTreePurchaseActivity activity) {
		return activity.errorCode;
	}
	
	public static String getPhoneType(BrainTreePurchaseActivity activity) {
		return activity.phoneType;
	}
	
	public static int getQuantityMonths(BrainTreePurchaseActivity activity) {
		return activity.quantityMonths;
	}
	
	public static ChatGroup setChatGroup(BrainTreePurchaseActivity activity, ChatGroup group) {
		// Each static setter assigns the field and returns the value it was given, so a caller can
		// use the assignment inside an expression.
		activity.chatGroup = group;
		return group;
	}
	
	public static int setPaymentState(BrainTreePurchaseActivity activity, int state) {
		activity.paymentState = state;
		return state;
	}
	
	public static int setErrorCode(BrainTreePurchaseActivity activity, int code) {
		activity.errorCode = code;
		return code;
	}
	
	public static int setQuantityMonths(BrainTreePurchaseActivity activity, int months) {
		activity.quantityMonths = months;
		return months;
	}
	
	public static void invokeShowPayFailDialog(BrainTreePurchaseActivity activity, int errCode) {
		activity.showPayFailDialog(errCode);
	}
	
	public static String setPhoneType(BrainTreePurchaseActivity activity, String type) {
		activity.phoneType = type;
		return type;
	}
	
	public static boolean setNoError(BrainTreePurchaseActivity activity, boolean noError) {
		activity.noError = noError;
		return noError;
	}
	
	public static PurchaseTimeoutTask setTimeoutTask(BrainTreePurchaseActivity activity, PurchaseTimeoutTask task) {
		activity.timeoutTask = task;
		return task;
	}
	
	public static void invokeOpenPrivateInterim(BrainTreePurchaseActivity activity, String couponNum, String phoneNum, String productId) {
		activity.openPrivateInterim(couponNum, phoneNum, productId);
	}
	
	public static String setCouponCode(BrainTreePurchaseActivity activity, String code) {
		activity.couponCode = code;
		return code;
	}
	
	/**
     * 支付超时处理。
     */
    public final void scheduleUiUpdate() {
        // PurchaseTimeoutTask runs on the Timer's background thread. This hands the follow-up
        // PaymentTimeoutTask to the main thread, where view work is allowed.
        runOnUiThread(new PaymentTimeoutTask(this));
    }
    
    public final void dismissProgressDialog(){
        // Dismisses only a dialog that exists and is showing, and only while the activity is not
        // finishing, so no dismiss reaches a window that is being torn down.
        if (progressDialog != null
                && progressDialog.isShowing()
                && !isFinishing()) {
            progressDialog.dismiss();
        }
    }
	
	/**
	 * Scheduled by submitPurchase 30,000 ms after the order is sent. It acts only if the progress
	 * dialog is still showing at that time; otherwise it does nothing.
	 */
	public class PurchaseTimeoutTask extends TimerTask {
		@Override
		public void run() {
			if (progressDialog != null
					&& progressDialog.isShowing()
					&& !isFinishing()) {
				// The dialog is closed first, and scheduleUiUpdate then runs the rest of the
				// timeout handling on the UI thread.
				progressDialog.dismiss();
				scheduleUiUpdate();
			}
		}
	}
	
	public final void dismissPaySuccessDialog(){
		// Mirrors dismissProgressDialog: it does nothing if the dialog is null, the activity is
		// finishing, or the dialog is already hidden.
		if (paySuccessDialog != null 
				&& !isFinishing() 
				&& paySuccessDialog.isShowing()) {
			paySuccessDialog.dismiss();
		}
	}
    
    public final void queryBalance(){
        try {
           // If this call throws, the error is logged and the loading dialog is dismissed.
           // showNetworkError after the try block runs in both the failing and the normal case.
           Jucore.getInstance().getBriveToInst().GetMyBalance(0,3);
    }catch (Exception e) {
           e.printStackTrace();
           Logger.error("BrainTreePurchaseActivity", e.getMessage());
           this.dismissLoadingDialog();
    }
        this.showNetworkError();
}
    public final void openCvvExplanation(){
    	// Opens the screen that explains the CVV; no result is expected back.
    	Intent intent = new Intent(BrainTreePurchaseActivity.this, BrainTreeCVVExplanationActivity.class);
    	startActivity(intent);
    }

	public final void openCountryList() {
		Intent intent = new Intent(BrainTreePurchaseActivity.this, CountryListActivity.class);
		// The "tag" extra names this caller. The current country is passed only once it has a
		// domainName, and request code 101 is the one onActivityResult checks.
		intent.putExtra("tag", "BrainTreePurchaseActivity");

		if(!DateTextUtil.isEmpty(country.domainName)) {
			 intent.putExtra("country", country);
		}

		startActivityForResult(intent, 101);
	}
	
	/*
	 * 将付款头文件布局中的控件与内部相应逻辑联系起来
	 */
	public final void bindViews() {
		// Must run before bindListeners, which attaches listeners to these views; every id here
		// comes from the view_private_credit_card layout set in onCreate.
		cardNumEdit = (EditText) findViewById(R.id.card_num_edittext);
		expirationEdit = (EditText) findViewById(R.id.expiration_date_edittext);
		cvvEdit = (EditText) findViewById(R.id.cvv_code_edittext);
		fullNameEdit = (EditText) findViewById(R.id.full_name_edittext);
		postalCodeEdit = (EditText) findViewById(R.id.postal_code_edittext);
		cvvExplanationText = (TextView) findViewById(R.id.cvv_explation_text);
		countryText = (TextView) findViewById(R.id.country_show_text);
		errorText = (TextView) findViewById(R.id.show_error_text);
		postalCodeLabel = (TextView) findViewById(R.id.postal_code_text);
		backButton = (ImageView) findViewById(R.id.iv_back);
		buyButton = (Button) findViewById(R.id.btn_buy_package);
		
		errorText.setText("");
		// The progress dialog cannot be cancelled by back or an outside touch, so only
		// dismissProgressDialog or the timeout task closes it.
		progressDialog = new LoadingDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		// The success dialog is built once here and then shown or hidden with showPaySuccessDialog
		// and dismissPaySuccessDialog.
		paySuccessDialog = createPaySuccessDialog(this);
	}
	
	public final void buildCallPlanFromResources(){
         // If updateProductId returns true for this user and phone, nothing more happens.
         // Otherwise a new call plan is built from a comma-separated string resource chosen by
         // planId.
         if(TelviVexTableOperation.updateProductId( String.valueOf(AppState.getInstance().getUserId()),
        		 getIntent().getStringExtra("phone_number"), this.planId))
        	 return;
         
         Callplan call_plans =new Callplan() ;
         call_plans.phoneNum = getIntent().getStringExtra("phone_number");
         
         // The chosen resource is split on commas, and indexes 1, 2 and 3 become minutes, texts
         // and valid days; index 0 is not read. For example, parts [x, 100, 50, 30] give 100
         // minutes, 50 texts and 30 days.
         String [] planDetails = null;
         if ("CM_AND_IAP_CALLINGPLAN_01".equals(this.planId)) {
         	planDetails = getString(R.string.private_one_desc_package_old_tag).split(",");
         	call_plans.planName =  getString(R.string.Key_5065_Mini_Plan);
         }
         else if ("ST_AND_IAP_NEW_CALLINGPLAN_01".equals(this.planId)) {
         	planDetails = getString(R.string.private_one_desc_package_tag).split(",");
         	call_plans.planName = getString(R.string.Key_5065_Mini_Plan);
         }
         else if ("ST_AND_IAP_NEW_CALLINGPLAN_01".equals(this.planId)) {
         	planDetails = getString(R.string.private_one_desc_package_upgrade_tag).split(",");
         	call_plans.planName = getString(R.string.small_package);
         }
         else if ("ST_AND_IAP_CALLINGPLAN_03".equals(this.planId)) {
         	planDetails = getString(R.string.private_three_desc_package_tag).split(",");
         	call_plans.planName = getString(R.string.private_three_months_package);
         }
         else if ("ST_AND_IAP_NEW_CALLINGPLAN_06".equals(this.planId)) {
         	planDetails = getString(R.string.private_six_desc_package_tag).split(",");
         	call_plans.planName = getString(R.string.Key_5031_call_plan_180day);
         }
         else if ("ST_AND_IAP_NEW_CALLINGPLAN_06".equals(this.planId)) {
         	planDetails = getString(R.string.private_six_desc_package_upgrade_tag).split(",");
         	call_plans.planName = getString(R.string.Key_5031_call_plan_180day);
         }
         else if ("ST_AND_IAP_CALLINGPLAN_11".equals(this.planId)) {
         	planDetails = getString(R.string.private_year_desc_package_tag).split(",");
         	call_plans.planName = getString(R.string.Key_5065_Unlimited_Plan);
         }
         else {
         	planDetails = getString(R.string.private_one_desc_package_upgrade_tag).split(",");
         	call_plans.planName = getString(R.string.small_package);
         }
       
         call_plans.productId = this.planId;
         // Integer.parseInt throws if a part is not numeric, and indexing throws if the resource
         // has fewer than four parts.
         call_plans.maxTotalMinutes = Integer.parseInt(planDetails[1]);
         call_plans.maxTotalTexts = Integer.parseInt(planDetails[2]);
         call_plans.expiration = Integer.parseInt(planDetails[3]);
         // endTime is in epoch seconds. For 30 days it is now plus 30 × 86,400 = 2,592,000
         // seconds.
         call_plans.endTime = System.currentTimeMillis()/1000 + Integer.parseInt(planDetails[3]) * 24 * 60 * 60;
         
         TelviVexTableOperation.insertCallPlan(String.valueOf(AppState.getInstance().getUserId()), call_plans);
	}
	
	public final void buildCallPlanFromIntent(){
            // Uses the same update-or-insert rule as buildCallPlanFromResources, but takes the
            // counts from the intent extras instead of a resource.
            if(TelviVexTableOperation.updateProductId( String.valueOf(AppState.getInstance().getUserId()),
        		  getIntent().getStringExtra("phone_number"), this.planId))
        	   return;
            
            Callplan call_plans =new Callplan() ;
            call_plans.phoneNum = getIntent().getStringExtra("phone_number");
            // Only planName depends on planId here; any unmatched id gets the mini-plan name.
            if ("CM_AND_IAP_CALLINGPLAN_01".equals(this.planId)) 
            	call_plans.planName =  getString(R.string.Key_5065_Mini_Plan);
            else if ("ST_AND_NEWCALLINGPLAN_04".equals(this.planId)) 
            	call_plans.planName = getString(R.string.Key_5065_Mini_Plan);
            else if ("ST_AND_NEWCALLINGPLAN_03".equals(this.planId)) 
               	call_plans.planName = getString(R.string.private_three_months_package);
            else if ("ST_AND_NEWCALLINGPLAN_02".equals(this.planId)) 
             	call_plans.planName = getString(R.string.Key_5031_call_plan_180day);
            else if ("ST_AND_NEWCALLINGPLAN_01".equals(this.planId)) 
        	    call_plans.planName = getString(R.string.Key_5065_Unlimited_Plan);
            else
                call_plans.planName = getString(R.string.Key_5065_Mini_Plan);

            call_plans.productId = this.planId;
            // telTime, smsCount and validDays come straight from the extras, so a null or
            // non-numeric value throws NumberFormatException before anything is inserted.
            call_plans.maxTotalMinutes = Integer.parseInt(telTime);
            call_plans.maxTotalTexts = Integer.parseInt(smsCount);
            call_plans.expiration = Integer.parseInt(validDays);
            call_plans.endTime = System.currentTimeMillis()/1000 + Integer.parseInt(validDays) * 24 * 60 * 60;
            
            TelviVexTableOperation.insertCallPlan(String.valueOf(AppState.getInstance().getUserId()), call_plans);
    }
	
	public final void savePhoneBean(){
		// Copies number details from codeBean and the purchase choices (quantityMonths, phoneType,
		// couponCode, primaryFlag) into a new PhoneBean. The stored row is keyed by the current
		// user id.
		PhoneBean phoneBean = new PhoneBean();
		phoneBean.countryCode = codeBean.countryCode;
		phoneBean.areaCode = codeBean.areaCode;
		phoneBean.phoneNumber = codeBean.phoneNumber;
		phoneBean.payType = 1;
		phoneBean.primaryFlag = this.primaryFlag;
		phoneBean.displayName = codeBean.note;
		phoneBean.sortOrder = quantityMonths;
		phoneBean.label = phoneType;
		phoneBean.planCode = couponCode;
		phoneBean.sortIndex = 3;
		phoneBean.provision = 15;
		// The hidden flag copies codeBean.sent, and createTime is in epoch milliseconds, not
		// seconds.
		phoneBean.hidden = codeBean.sent;
		phoneBean.createTime = System.currentTimeMillis();
		phoneBean.type = 0;
		// The cast needs codeBean to actually be a PrivatePhoneInfoCanApply; any other subtype
		// throws ClassCastException here.
		phoneBean.providerId = ((PrivatePhoneInfoCanApply)this.codeBean).providerId;
		
		//专用处理
		if(((PrivatePhoneInfoCanApply)this.codeBean).isoCountryName != null &&
			((PrivatePhoneInfoCanApply)this.codeBean).isoCountryName.equals("CA")){
			phoneBean.packageServiceId = "CM00001";
		}else{
			phoneBean.packageServiceId = ((this.codeBean).packageServiceId == null ? "" :
				(this.codeBean).packageServiceId);
		}
		
		TelviVexTableOperation.savePhoneBean(String.valueOf(AppState.getInstance().getUserId()), phoneBean);
	}
	
	public final boolean isCardNumberValid() {
		// Spaces are removed before counting, and only the length is checked. For example, "4111
		// 1111 1111 1111" gives 16 characters and passes, while 11 or 20 characters fail.
		String cardNum = cardNumEdit.getText().toString().trim();
		
		if(DateTextUtil.isEmpty(cardNum)) {
			return false;
		}
		int secNum = cardNum.replaceAll(" ", "").length();
		if (secNum <12 || secNum >19) {
			return false;
		}
		return true;
	}
	
	public final boolean isCvvValid() {
		// After trimming, at least three characters are needed; there is no upper limit or digit
		// check here.
		String cvvNum = cvvEdit.getText().toString().trim();
		
		if(DateTextUtil.isEmpty(cvvNum)) {
			return false;
		}
		int secNum = cvvNum.length();
		if (secNum <=2 ) {
			return false;
		}
		return true;
	}
	
	public final boolean isFormValid() {
		// && stops at the first failing check. That is why onPurchaseClicked calls every check
		// again on its own to colour each field.
		return isExpirationValid() && isCardNumberValid() && isCvvValid() && isFullNameValid()
				&& isPostalCodeValid(country);
	}
	
	public final boolean isFullNameValid() {
		// Checks the fullName field, not the edit text. It is refreshed only when the name field
		// loses focus or when the buy button is clicked.
		if(DateTextUtil.isEmpty(fullName)) {
			return false;
		}
		
		int length = fullName.length();
		if(length > 0) {
			return true;
		}
		return false;
	}
	
	public final boolean isExpirationValid() {
		// Expects exactly five characters containing "/", as in MM/YY. For example, "07/29" gives
		// month 7 and year 29 and passes, "13/29" fails on the month, and "7/29" fails on length.
		String expiratedDate = expirationEdit.getText().toString().trim();
		
		if(DateTextUtil.isEmpty(expiratedDate)) {
			return false;
		}
		
		if(expiratedDate.contains("/") && expiratedDate.length() == 5) {
			String firstPart = expiratedDate.split("/")[0].toString();
			String secondPart = expiratedDate.split("/")[1].toString();
			
			int firstYear = Integer.parseInt(firstPart);
			int nextYear = Integer.parseInt(secondPart);
			
			// Only the month range 1 to 12 and a non-negative year are checked; the date is not
			// compared with today.
			if(firstYear > 0 && firstYear < 13 && nextYear >= 0) {
				return true;
			}
			
			return false;
		}
		
		return false;
	}
	
	/*
	 * 添加准备好的参数，提交信用卡购买请求
	 */
	public final void submitPurchase() {
		Logger.info("BrainTreePurchaseActivity", "all params is ok");

		// The timeout is scheduled before the order is built. If the request never answers,
		// PurchaseTimeoutTask still closes the progress dialog after 30 seconds.
		timeoutTask = new PurchaseTimeoutTask();
		timer.schedule(timeoutTask, 30000L);

		try {
			String createOrderReq = "";
			BrainTreePurchaseParam purchaseParam = new BrainTreePurchaseParam();
			
			CardInfo cardInfo = new CardInfo();
			// Two parallel objects are filled. The CreditPayBuyInfo becomes the encrypted buyInfo
			// JSON, and purchaseParam carries the plain fields sent alongside it.
			CreditPayBuyInfo sc = new CreditPayBuyInfo();
			
			String credit_Card_no = cardNumEdit.getText().toString().trim().replaceAll(" ", "");
			String cvvStr = cvvEdit.getText().toString().trim().replaceAll(" ", "");
			String expMonthYear = expirationEdit.getText().toString().trim();
			String zipCode = postalCodeEdit.getText().toString().trim();

			AppState.getInstance().refreshing = true;
			AppState.getInstance().linked = true;
			
			// isFormValid has already checked that the expiry text holds a "/" and is five
			// characters long, so both halves exist.
			String expMonth = expMonthYear.split("/")[0].toString();
			String expYear = expMonthYear.split("/")[1].toString();
			
			sc.publicId = AppState.getInstance().account.accountId;
			sc.userId = AppState.getInstance().account.userId;
			sc.productId = this.planId;
			purchaseParam.productId = this.planId;
			
			sc.quantity = 1;		// 执行一次购买行为 购买几个此商品
			purchaseParam.quantity = 1;
			
			// A price that new BigDecimal cannot parse throws here. The catch block below handles
			// it, and nothing is sent.
			sc.amount = new BigDecimal(this.price);
			purchaseParam.amount = (float) sc.amount.doubleValue();
			
			sc.currency = "USD";
			purchaseParam.currency = "USD";

			// The ISO country comes from codeBean's calling code when it is set and non-zero;
			// otherwise calling code 1 is used.
			if(codeBean != null && codeBean.countryCode != 0) {
				String countryShort = PhoneNumbers.countryIsoForCode(codeBean.countryCode);
				Logger.info("BrainTreePurchaseActivity", "elleray countryShort:" + countryShort);
				sc.isoCountryCode = countryShort;
				purchaseParam.isoCountryCode = countryShort;
			}else {
				sc.isoCountryCode = PhoneNumbers.countryIsoForCode(1);
				purchaseParam.isoCountryCode = sc.isoCountryCode;
			}
			
			// Coupon fields start at zero; only couponId can change, through the discount branch
			// below.
			sc.couponId =0;
			purchaseParam.couponId = 0;
			sc.couponCode =0;
			purchaseParam.couponCode = 0;
			
			// 设置平台
			sc.platform = "Android";
			purchaseParam.platform = "Android";
			sc.hasDiscount = false;
	
			// 获取打折信息
			if (creditCardDiscount != null && creditCardDiscount.count > 0 && creditCardDiscount.expiresAt > 0 && creditCardDiscount.validFrom > 0) {
				sc.couponId = creditCardDiscount.expiresAt;
				double discountedPrice = purchaseParam.amount * (1.0 - creditCardDiscount.count / 100.0f);
				
				DecimalFormat df;
				// Locale.US makes the decimal separator a '.', so new BigDecimal can parse the
				// text; a comma locale would make it throw.
				df= (DecimalFormat) DecimalFormat.getInstance(java.util.Locale.US);
				df.applyPattern("#.00000");
				String s = df.format(discountedPrice);
				
				Logger.info("BrainTreePurchaseActivity", "price = " + s + " couponId = " + creditCardDiscount.expiresAt + " discount = "
						+ creditCardDiscount.count + " lifeTime = " + creditCardDiscount.validFrom);
				sc.amount = new BigDecimal(s);
				sc.hasDiscount = true;
			}
				
			cardInfo.number = credit_Card_no;
			// CardInfo keeps the raw values for the encrypted JSON, while purchaseParam receives
			// the TextConverter output for each of number, CVV, month and year.
			purchaseParam.number = TextConverter.getInstance().convert(credit_Card_no);
			cardInfo.cvv = cvvStr;
			purchaseParam.cvv = TextConverter.getInstance().convert(cvvStr);
			cardInfo.month = expMonth;
			purchaseParam.month = TextConverter.getInstance().convert(expMonth);
			cardInfo.year = expYear;
			purchaseParam.year = TextConverter.getInstance().convert(expYear);
			// device info
			DeviceInfo dInfo = new DeviceInfo();
			// A random UUID with its hyphens removed gives a 32-character session id. The same id
			// goes into CardInfo and into the JSON from buildFraudInfoJson.
			dInfo.sessionId = UUID.randomUUID().toString().replaceAll("-", "");
			dInfo.merchantId = "600190";
			cardInfo.deviceData = dInfo;

			purchaseParam.deviceData = TelviVexUtils.buildFraudInfoJson(dInfo.sessionId, dInfo.merchantId).toString();
			cardInfo.cardholderName = fullName;

			// billing
			BillingInfo bInfo = new BillingInfo();
			// Billing name and street fields are sent empty; only the selected country's
			// domainName and the postal code are filled in.
			bInfo.firstName = "";
			bInfo.lastName = "";
			bInfo.company = "";
			bInfo.streetAddress = "";
			bInfo.locality = "";
			bInfo.countryCodeAlpha2 = country.domainName;
			bInfo.postalCode = zipCode;
			cardInfo.billingAddress = bInfo;
			sc.cardInfo = cardInfo;

			// The order JSON is encrypted with RsaCipher under SignKeys.signKey and Base64-encoded
			// into buyInfo, so the card data travels only inside that blob and the converted
			// fields.
			createOrderReq = TelviVexUtils.buildCreditPayJson( sc );
			byte[] binPrivatekey = RsaCipher.encrypt(createOrderReq.getBytes(), SignKeys.signKey);
			purchaseParam.buyInfo = Base64Codec.encodeBase64(binPrivatekey);
			// fromSource picks the action payload and the numeric request type passed to
			// PurchaseByBrainTree. If no branch matches, nothing is sent, and the progress dialog
			// stays until the timeout task closes it.
			if (fromSource.equals("PrivatePackageDetailsActivity")||fromSource.equals("PrivateRenewActivity")) {
				purchaseParam.action = TelviVexUtils.buildPhoneJson(codeBean, isRenew);
				Jucore.getInstance().getClientInstance().PurchaseByBrainTree( new ProductCatalog().getProductType( planId ) , 13, purchaseParam);
				
			} else if (fromSource.equals(AdvancedVersionActivity.s)) {
				purchaseParam.action = "";
				Jucore.getInstance().getClientInstance().PurchaseByBrainTree( new ProductCatalog().getProductType( planId ) , 14, purchaseParam);
				
			} else if (fromSource.equals("GiftChooseActivity")) {
				purchaseParam.action = orderAction;
				Jucore.getInstance().getClientInstance().PurchaseByBrainTree( new ProductCatalog().getProductType( planId ) , 15, purchaseParam);
				
			} else if (fromSource.endsWith("ChooseFriendToUseActivity")) {
				purchaseParam.action = orderAction;
				Jucore.getInstance().getClientInstance().PurchaseByBrainTree( new ProductCatalog().getProductType( planId ) , 16, purchaseParam);
				
			} else if (fromSource.equals("CloudPackageInfoActivity") || fromSource.equals("CloudPackageRefillUpgradeNewActivity")) {
				purchaseParam.action = "";
				Jucore.getInstance().getClientInstance().PurchaseByBrainTree( new ProductCatalog().getProductType( planId ) , 21, purchaseParam);
				
			}
		}
		catch (Exception e) {
			// Any local failure while building the order is logged, reported as an analytics
			// event, and ends with the progress dialog dismissed.
			Logger.info("BrainTreePurchaseActivity", "buyInfo  error->"+e.toString());
			GaReporter.logEventIfNotNull(this,"brain tree purchase","信用卡购买本地过程失败",e.toString(), 0);
			dismissProgressDialog();
			e.printStackTrace();
		}
	}
	
	// 点击Purchase按钮
	public final void onPurchaseClicked() {
		Logger.info("BrainTreePurchaseActivity", "onClick Purchase");
		// The dialog is shown before validation, so every path below that does not submit must
		// dismiss it again.
		showProgressDialog();
		if (isFormValid()) {
			setErrorVisible(false);
			// Each source has its own preconditions: private-phone purchases need both planId and
			// codeBean, while AdvancedVersionActivity and the cloud-package sources need only
			// planId.
			if ((fromSource.equals("PrivatePackageDetailsActivity") || fromSource.equals("PrivateRenewActivity")) && (DateTextUtil.isEmpty(planId) || codeBean == null)) {
				dismissProgressDialog();
				return;
			} else if (fromSource.equals("AdvancedVersionActivity") && DateTextUtil.isEmpty(planId)) {
				dismissProgressDialog();
				return;
			}else if ((fromSource.equals("CloudPackageInfoActivity") || fromSource.equals("CloudPackageRefillUpgradeNewActivity")) && DateTextUtil.isEmpty(planId)) {
				dismissProgressDialog();
				return;
			}
			// The order is sent only while AppState's isBusy flag is true; otherwise the network
			// error is shown instead.
			if(AppState.getInstance().isBusy){
				submitPurchase();
			}else{
				dismissProgressDialog();
				this.showNetworkError();
			}
        } else {
        	// Each setter also calls setErrorVisible, so a later valid field would clear the
        	// message that an earlier invalid one set. The call below sets the final message from
        	// the whole form.
        	setCardNumberValidState(isCardNumberValid());
    		setExpirationValidState(isExpirationValid());
    		setCvvValidState(isCvvValid());
    		setFullNameValidState(isFullNameValid());
    		setPostalCodeValidState(isPostalCodeValid(country));
    		
    		setErrorVisible(!isFormValid());
    		dismissProgressDialog();
        }
	}
	
	public final void showProgressDialog() {
        // The guards keep the dialog from being shown twice or shown on a finishing activity.
        if (progressDialog != null
                && !progressDialog.isShowing()
                && !isFinishing()) {
            progressDialog.show();
        }
    }
	
	public final void showPaySuccessDialog() {
		if (paySuccessDialog != null 
				&& !isFinishing() 
				&& !paySuccessDialog.isShowing()) {
			paySuccessDialog.show();
		}
	}
	
	public final void cancelPendingOrder(){
		// Clears the stored get-number time for this user and the phone number from the
		// "phone_number" extra.
		TelviVexTableOperation.clearGetNumberTime(String.valueOf(AppState.getInstance().getUserId()), getIntent().getStringExtra("phone_number"));
	}
	
	// 从国家列表中返回到购买界面后国家显示信息发生变化
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 101 is the country list opened by openCountryList, which showed the progress
		// dialog before leaving.
		if(requestCode == 101 && resultCode == RESULT_OK) {
			dismissProgressDialog();
			country = (Country) data.getSerializableExtra("country");
			
			//断言country的成员属性是有意义的,不然没有意义
			if(country != null && !DateTextUtil.isEmpty(country.domainName)){
				// The Chinese name is shown only when the device locale's country is CN; every
				// other locale gets the English name.
				String language = getResources().getConfiguration().locale.getCountry();
				
				if (language.equalsIgnoreCase("CN")) {
					countryText.setText(country.chineseName);
				} else {
					countryText.setText(country.englishName);
				}
				
				//根据country的值修改页面信息
				if(country.domainName.equals("US")){
					postalCodeLabel.setText(getResources().getString(R.string.private_card_zip_code));
				}else{
					postalCodeLabel.setText(getResources().getString(R.string.private_card_postal_code));
				}
				
				// 为了避免postcode最后一列数据的错误，仍执行是否符合该国代码规范的检查
				if(postalCodeEdit != null)
					postalCodeEdit.clearFocus();
				
				// The postal code is checked again only when it is non-empty, so picking a country
				// does not turn an untouched field red.
				if(!DateTextUtil.isEmpty(postalCodeEdit.getText().toString().trim().replaceAll(" ", ""))){
					setPostalCodeValidState(isPostalCodeValid(country));
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Once any input error has been shown, leaving returns RESULT_OK with AndroidPayAlert set
		// to true to the caller.
		if(!noError){
			Intent intent = new Intent();
			intent.putExtra("AndroidPayAlert", true);
			setResult(RESULT_OK, intent);
		}
		
		this.finish();
		super.onBackPressed();
	}
	
	// 点击购买页面其它项目，涉及返回按钮，国家选择等
	@Override
	public void onClick(View view) {
		if (view == null) {
			return ;
		}
		
		switch(view.getId()) {
		case R.id.cvv_code_text:
			openCvvExplanation();
			break;
		case R.id.country_show_text:
			TelviVexUtils.hideKeyboard(this, view);
			showProgressDialog();
			openCountryList();
			break;
		case R.id.btn_buy_package:
			// Buy clicks within 3,000 ms of a previous one, keyed by this button's id, are
			// ignored; onPause resets the guard.
			if (ClickGuard.isThrottled(3000L,  R.id.btn_buy_package)) {
				return;
			}
			Logger.info("BrainTreePurchaseActivity", "pay btn clicked!");
			// fullName has to be captured before validation, because isFullNameValid reads this
			// field rather than the edit text.
			fullName = fullNameEdit.getText().toString().trim();
			
			// 为了避免cardNum, expirationDate, cvvNum, and postalcode为最后一列数据的错误，仍执行是否符合要求的检查
			fullNameEdit.clearFocus();
			cardNumEdit.clearFocus();
			expirationEdit.clearFocus();
			cvvEdit.clearFocus();
			postalCodeEdit.clearFocus();
			
			onPurchaseClicked();
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_private_credit_card);

		// bindViews creates the views and dialogs that bindListeners needs. initFromIntent creates
		// the Timer and reads the extras before any click can call submitPurchase.
		bindViews();
		initFromIntent();
		bindListeners();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancelling the Timer drops any pending timeout. The task is cancelled as well so that no
		// stale reference stays behind.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		if (timeoutTask != null) {
			try {
				timeoutTask.cancel();
				timeoutTask = null;
			}
			catch(Exception e){
				Logger.info("BrainTreePurchaseActivity", "task cancell:"+e.toString());
			}
		}
		
		try {
			// unregisterReceiver throws IllegalArgumentException if the receiver was never
			// registered, so that case is only logged.
			unregisterReceiver(waitReceiver);
		} catch(IllegalArgumentException e){
			Logger.info("BrainTreePurchaseActivity", "unRegRec:"+e.toString());
		}
	}
	
	// EditText丢失焦点时，进行状态更改和判断输入有效性
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (view == null) {
			return ;
		}
		
		// When a field gains focus it is shown as valid and the message is cleared. When it loses
		// focus its own check decides the colour and the message.
		switch(view.getId()) {
		case R.id.card_num_edittext:
			if(!hasFocus) {
				setCardNumberValidState(isCardNumberValid());
			}
			else {
				setCardNumberValidState(true);
			}
			break;
		case R.id.expiration_date_edittext:
			if(!hasFocus) {
				setExpirationValidState(isExpirationValid());
			}
			else {
				setExpirationValidState(true);
			}
			break;
		case R.id.cvv_code_edittext:
			if(!hasFocus) {
				setCvvValidState(isCvvValid());
			}
			else {
				setCvvValidState(true);
			}
			break;
		case R.id.full_name_edittext:
			if (!hasFocus) {
				fullName = fullNameEdit.getText().toString().trim();
				setFullNameValidState(isFullNameValid());
			} else {                              //当edit对象获得焦点时，将原来板上的底色变黑色字体
				setFullNameValidState(true);
				// Restores the captured name and puts the cursor before its last character; for
				// "Ann" the selection index is 2.
				if (fullName.length() > 0) {
					fullNameEdit.setText(fullName);
					fullNameEdit.setSelection(fullName.length() - 1);
				}
			}
			break;
		case R.id.postal_code_edittext:                  //zip code或postal code
			if (!hasFocus) {
				setPostalCodeValidState(isPostalCodeValid(country));
			}
			else {
				setPostalCodeValidState(true);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Resets the click throttle so that a buy click right after returning to the screen is not
		// ignored.
		ClickGuard.reset();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	public Dialog createPaySuccessDialog(Context context) {	
        // The dialog is inflated without a parent and cannot be cancelled, so only
        // dismissPaySuccessDialog closes it. Its content fills the whole dialog window.
        View paysuccessView = LayoutInflater.from(context).inflate(R.layout.kexin_braintree_paysuccess_dialog, null);
        LinearLayout layout = (LinearLayout) paysuccessView.findViewById(R.id.dialog_view);
        
        Dialog paySuccessDialog = new Dialog(context,R.style.braintree_pay_success_dialog);
        paySuccessDialog.setCancelable(false);
        paySuccessDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        return paySuccessDialog;
	}

	/*
	 * 从intent中读取支付需要的数据
	 */
	private void initFromIntent() {
		// A fresh empty Country and Timer are created on every launch, before any extra is read.
		country = new Country();
		timer = new Timer();

		fromSource = getIntent().getStringExtra("from"); 
		price = getIntent().getStringExtra("price");
		planId = getIntent().getStringExtra("planId");

		// For private-phone sources, codeBean comes from the "code_bean" Parcelable extra and its
		// note is replaced with the stored display name.
		if (fromSource.equals("PrivatePackageDetailsActivity") || fromSource.equals("PrivateRenewActivity")) {
			isRenew = getIntent().getBooleanExtra("is_renew", false);
			codeBean = getIntent().getParcelableExtra("code_bean");
			codeBean.note = TelviVexTableOperation.getDisplayName();
			
            primaryFlag = (!TelviVexTableOperation.queryHasPrimaryFlag2());
		} else if (fromSource.equals("ChooseFriendToUseActivity") || fromSource.equals("GiftChooseActivity")) {
			receiverUserId = getIntent().getStringExtra("receiver_user_id");
			orderAction = getIntent().getStringExtra("orderAction");
		}
		
		if (fromSource.equals("CloudPackageInfoActivity")) {
		} else if (fromSource.equals("CloudPackageRefillUpgradeNewActivity")) {
		}
    
		// The log records the source, the renew flag and whether codeBean was supplied.
		Logger.info("BrainTreePurchaseActivity", "FROM："+fromSource+"isRenew:"+isRenew+"codeBean is null?"+(codeBean==null ? true : false));
    
		smsCount = getIntent().getStringExtra("sms_count");
		telTime = getIntent().getStringExtra("tel_time");
		validDays = getIntent().getStringExtra("valid");
		multiCountryTag = getIntent().getBooleanExtra("multi_country_number_tag", false);
		// creditCardDiscount is null when the extra is absent, and submitPurchase then skips the
		// discount branch.
		creditCardDiscount = (CouponItem) getIntent().getSerializableExtra("CreditCardDiscount");
	}

	/*
	 * 给控件添加对应的交互功能或其它信息
	 */
	private void bindListeners() {
		// Clicks on both the cvv_code_text view and cvvExplanationText go to onClick, but only the
		// cvv_code_text id opens the explanation screen.
		findViewById(R.id.cvv_code_text).setOnClickListener(this);
		
		cvvExplanationText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		countryText.setOnClickListener(this);
		
		cardNumEdit.addTextChangedListener(cardNumWatcher);
		cardNumEdit.setOnFocusChangeListener(this);
		cardNumEdit.setOnEditorActionListener(this);
		// Each field uses the Done IME action. onEditorAction returns false, so the keyboard's
		// default handling still runs.
		cardNumEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		expirationEdit.addTextChangedListener(expirationWatcher);
		expirationEdit.setOnFocusChangeListener(this);
		expirationEdit.setOnEditorActionListener(this);
		expirationEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		cvvEdit.setOnFocusChangeListener(this);
		cvvEdit.setOnEditorActionListener(this);
		cvvEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		cvvEdit.addTextChangedListener(cvvWatcher);
		
		fullNameEdit.setOnFocusChangeListener(this);
		fullNameEdit.setOnEditorActionListener(this);
		fullNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		fullNameEdit.addTextChangedListener(fullNameWatcher);
		
		postalCodeEdit.addTextChangedListener(postalCodeWatcher);
		postalCodeEdit.setOnFocusChangeListener(this);
		postalCodeEdit.setOnEditorActionListener(this);
		postalCodeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// 注册BroadcastReceiver来等待信用卡购买的结果
		IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.WAIT_CREDITCARD");
		registerReceiverSafely(waitReceiver, filter);
	}
	
	// 显示或清除错误提示
	public final void setErrorVisible(boolean isVisible) {
		// noError only ever moves to false here; clearing the message does not set it back to
		// true.
		if(isVisible) {
			noError = false;
			errorText.setText(getResources().getString(R.string.private_card_show_error_text));
		}
		else {
			errorText.setText("");
		}
	}
	
	/**
	 * Each set…ValidState method works the same way: black text and a cleared message when valid,
	 * the error colour and the shared message when not.
	 */
	public final void setFullNameValidState(boolean isValid) {
		if(isValid) {
			fullNameEdit.setTextColor(getResources().getColor(R.color.black));
			setErrorVisible(false);
		}
		else {
			fullNameEdit.setTextColor(getResources().getColor(R.color.credit_card_error_notice));
			setErrorVisible(true);
		}
	}
	
	public final void setPostalCodeValidState(boolean isValid) {
		if(isValid) {
			postalCodeEdit.setTextColor(getResources().getColor(R.color.black));
			setErrorVisible(false);
		}
		else {
			postalCodeEdit.setTextColor(getResources().getColor(R.color.credit_card_error_notice));
			setErrorVisible(true);
		}
	}
	
	/**
	 * 查询好友购买的产品
	 */
	public void queryFriendPurchase() {
		// Passes the current account's userId from openAccount(true), along with
		// PremiumFeatureNames.featureList, to the client query.
		Jucore.getInstance().getClientInstance().QueryFriendProductPurchased(0, 3, 6754958L, AppState.getInstance().openAccount(true).userId, PremiumFeatureNames.featureList);
	}
	
	/*
	 * 设置CVV输入框的有效状态
	 */
	public final void setCvvValidState(boolean isValid) {
		if(isValid) {
			cvvEdit.setTextColor(getResources().getColor(R.color.black));
			setErrorVisible(false);
		}
		else {
			cvvEdit.setTextColor(getResources().getColor(R.color.credit_card_error_notice));
			setErrorVisible(true);
		}
	}
	
	/*
	 * 设置有效期输入框的有效状态
	 */
	public final void setExpirationValidState(boolean isValid) {
		if(isValid) {
			expirationEdit.setTextColor(getResources().getColor(R.color.black));
			setErrorVisible(false);
		}
		else {
			expirationEdit.setTextColor(getResources().getColor(R.color.credit_card_error_notice));
			setErrorVisible(true);
		}	
	}
	
	public final void showPayFailDialog(int errCode) {
		// Does nothing once the activity is finishing, so no dialog is attached to a closing
		// window.
		if(isFinishing()){
			return;
		}
		
		CustomDialog payFailDialog = new CustomDialog(this);
		payFailDialog.setTitle(R.string.private_credit_card_pay_fail_title);
		
		// Each listed code gets its own message followed by the code. Any code not listed shows
		// only the title and the OK button, with no message.
		switch (errCode) {
		    case -1:
		    case 1:
		    case 3:
		    case 60:
		    case 61:
		    case 63:
		    	payFailDialog.showMessage(getResources().getString(R.string.private_credit_card_pay_fail_content)+
						getResources().getString(R.string.private_credit_card_errorcode, errCode));
		        break;
		    case 64:
		    		payFailDialog.showMessage(getResources().getString(R.string.private_credit_card_pay_ExceedQuota)+
							getResources().getString(R.string.private_credit_card_errorcode, errCode));
		    	break;
		    case 9001:
		    	payFailDialog.showMessage(getResources().getString(R.string.private_credit_card_pay_block)+
						getResources().getString(R.string.private_credit_card_errorcode, errCode));
		    	break;
		    case 9002:
		    	payFailDialog.showMessage(getResources().getString(R.string.private_credit_card_pay_black_list)+
						getResources().getString(R.string.private_credit_card_errorcode, errCode));
		    	break;
		      default:
		    	break;
		}
		
		payFailDialog.showSingleButton(R.string.ok, null);
		
		payFailDialog.show();
	}
	
	//zip code或postal code是否符合位数
	public final boolean isPostalCodeValid(Country countryTmp) {
		// Spaces are removed first, so "94 105" is checked as "94105".
		String postalCode = postalCodeEdit.getText().toString().trim().replaceAll(" ", "");
		
		if (countryTmp == null) {
			return false;
		}
		
		if (DateTextUtil.isEmpty(postalCode)) {
			return false;
		}
		
		if (DateTextUtil.isEmpty(countryTmp.domainName)) {
			return false;
		}
		
		if(postalCode.length() > 0 && !DateTextUtil.isEmpty(countryTmp.domainName)) {
			// US needs exactly five digits and CN exactly six; any other country accepts any
			// non-empty code.
			if(countryTmp.domainName.equals("US")) {
				if(postalCode.length() == 5 && DateTextUtil.isNumeric(postalCode)) {
					return true;
				}
			}
			else if(countryTmp.domainName.equals("CN")) {
				if(postalCode.length() == 6 && DateTextUtil.isNumeric(postalCode)) {
					return true;
				}
			}
			else {
				if(postalCode.length() > 0) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/*
	 * 设置card number输入框的颜色
	 */
	public final void setCardNumberValidState(boolean isValid) {
		if(isValid) {
			cardNumEdit.setTextColor(getResources().getColor(R.color.black));
			setErrorVisible(false);
		}
		else {
			cardNumEdit.setTextColor(getResources().getColor(R.color.credit_card_error_notice));
			setErrorVisible(true);
		}	
	}
	
	/**
	 * The watchers are built in field initialisers with this activity and are attached to their
	 * fields in bindListeners.
	 */
	public TextWatcher cardNumWatcher=new CardNumberWatcher(this);
	public TextWatcher expirationWatcher=new ExpiryDateWatcher(this);
	public TextWatcher postalCodeWatcher=new PostalCodeWatcher(this);
	public TextWatcher cvvWatcher=new CvvWatcher(this);
	public TextWatcher fullNameWatcher=new FullNameWatcher(this);

	
	/**
	 * Opens the interim screen with the coupon and phone number. codeBean must be non-null here,
	 * because its sent flag is read.
	 */
	public final void openPrivateInterim(String couponNum, String phoneNum, String productId) {
		Intent intent = new Intent(this,PrivateInterimActivity.class);
		
		intent.putExtra("coupon", couponNum);
		intent.putExtra("phone_number", phoneNum);
		
		// The flag is true when codeBean.sent is set or productId is one of the listed plan ids.
		boolean isPrettyNumber = (codeBean.sent || "ST_AND_IAP_CALLINGPLAN_06".equals(productId)
				|| "ST_AND_IAP_NEW_CALLINGPLAN_06".equals(productId) || "ST_AND_IAP_CALLINGPLAN_11".equals(productId)
				|| "ST_AND_IAP_NEW_CALLINGPLAN_06".equals(productId));
		intent.putExtra("is_pretty_number", isPrettyNumber);
		
		startActivity(intent);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false tells the framework that this listener did not consume the editor
		// action.
		return false;
	}
}
