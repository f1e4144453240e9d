/*
 * Lets the user buy one of five plans, the advanced version and four calling plans, as a gift for
 * the friend whose id arrives in the "receiver_user_id" extra. onCreate binds the views and
 * registers a broadcast receiver for payment results. It then fills two maps keyed by product id:
 * display prices, and a pending value where anything above zero blocks buying that plan again. It
 * marks plans pending from locally stored receipts and asks the Jucore client for product lists. A
 * plan click checks the pending map. It then requests a receipt directly or shows a payment dialog
 * whose listener opens one of three payment activities.
 */
package ws.cysano.im.ui.gift;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.PurchaseTable;
import app.model.net.ActivityContextHolder;
import app.core.AppState;
import app.guide.ConsentText;
import app.model.store.CouponItem;
import app.model.store.PaymentMethodDialog;
import app.telvivex.ui.DialerStateHandler;
import app.ui.dialog2.CustomDialog;
import app.gift.receiver.GiftChooseReceiver;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.Logger;
import app.util.TelviVexUtils;
import app.util.StringUtil;
import app.premium.DownloadInfo;
import app.premium.PremiumFeatureNames;
import app.ui.callback.GuideStepCallback;
import chat.gift.GiftMessageSender;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.purchase.PayMainActivity;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.ui.telvivex.BasePrivateActivity;
import ws.cysano.im.ui.telvivex.PrivatePackagePaypalActivity;
import ws.cysano.im.ui.purchase.BrainTreePurchaseActivity;
import ws.cysano.sentry.R;

/**
 * Implements GuideStepCallback so that three progress steps can close or reopen the loading
 * dialog, and View.OnClickListener for the back button and plan rows.
 */
public class GiftChooseActivity extends BasePrivateActivity implements View.OnClickListener, GuideStepCallback {
	/**
	 * Starts empty and is replaced in initData by the intent extra, which may be null. The
	 * advanced-plan click parses it with Long.parseLong, so it must hold a decimal number there.
	 */
	public String friendUserId = "";
	public TextView advancePriceView;
	public TextView miniPlanPrice;
	public TextView smallPlanPrice;
	public TextView largePlanPrice;
	public TextView mediumPlanPrice;
	public DialerStateHandler orderRequest;
	public RelativeLayout advanceLayout;
	public TextView miniEndDate, oldSixEndDate, mediumEndDate, largeEndDate;
	public TextView miniDetail, oldSixDetail, mediumDetail, largeDetail;

	public MyClientInstCallback clientInstCallback;
	public CouponItem creditCardDiscount;

	/**
	 * Takes the status of the last receipt in loadFriendReceipts that matches either of its size
	 * constants.
	 */
	public int pendingPayMethod = 0;
	/**
	 * Maps product id to a pending value; 0 means not pending. The log in hasPendingNotice labels
	 * 1, 2 and 3 as payment ways. All five keys must be present before updatePriceLabels or
	 * hasPendingNotice run, because unboxing a missing value throws NullPointerException.
	 */
	public Map<String, Integer> pendingStatus = new HashMap<>();
	/**
	 * Maps product id to the price text that updatePriceLabels inserts into each label.
	 */
	public Map<String, String> prices = new HashMap<>();
	public boolean premiumQueried = false;
	public boolean paymentInProgress = false;

	private void initData() {
		initPrices();
		bindPlanDetails();
		initPendingStatus();
		friendUserId = getIntent().getStringExtra("receiver_user_id");
		Logger.info("GiftChooseActivity", "friendUserId:" + friendUserId);

		// Tag 15 is the same value passed as the "tag" extra to every payment activity. The task
		// is registered with clientInstCallback on each onResume.
		orderRequest = TelviVexUtils.createPaymentTask(String.valueOf(AppState.getInstance(this).getUserId()), this,
				this, new CodeBean(), false, friendUserId);
		orderRequest.setTag(15);
		clientInstCallback = new MyClientInstCallback(this);
		loadFriendReceipts();

		// Shows prices and pending labels from local data before any server reply arrives.
		updatePriceLabels(pendingStatus); // init UI first
		loadPlanProducts();
		loadProductList();
	}

	/**
	 * Created in the field initializer, before onCreate, so the receiver holds this activity from
	 * the start.
	 */
	public BroadcastReceiver payResultReceiver = new GiftChooseReceiver(this);

	// Read and set by GiftChooseReceiver.

	public String getFriendUserId() {
		return friendUserId;
	}

	public Map<String, Integer> getPendingStatus() {
		return pendingStatus;
	}

	public Map<String, String> getPrices() {
		return prices;
	}

	public boolean isPremiumQueried() {
		return premiumQueried;
	}

	public void setPremiumQueried(boolean premiumQueried) {
		this.premiumQueried = premiumQueried;
	}

	public boolean isPaymentInProgress() {
		return paymentInProgress;
	}

	public void setPaymentInProgress(boolean paymentInProgress) {
		this.paymentInProgress = paymentInProgress;
	}

	public void setCreditCardDiscount(CouponItem discount) {
		creditCardDiscount = discount;
	}

	private void registerPayReceiver() {
		// Registered in onCreate before any request is sent, so no reply broadcast can arrive
		// unheard. It is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.RETURN_FOR_PAYPAL");
		filter.addAction("ws.cysano.im.model.constant.GET_ORDER_RESULT");
		filter.addAction("ws.cysano.im.model.constant.WAIT_ALIPAY");
		filter.addAction("ws.cysano.im.model.constant.QUERY_FRIEND_PREMIUM");
		filter.addAction("ws.cysano.im.model.constant.GET_VIRTUAL_PRODUCTLIST");
		filter.addAction("ws.cysano.im.model.constant.ACTION_CREDIT_CARD_DISCOUNT_MAX");
		registerReceiverSafely(payResultReceiver, filter);
	}

	public final void loadProductList() {
		// Sends the request only while the AppState isBusy flag is true, with region "CN" or "US"
		// from FileUtils. It differs from loadPlanProducts only in the second and fourth
		// arguments.
		showLoadingDialog();
		if (AppState.getInstance().isBusy) {
			String isoCountry = (FileUtils.isChineseRegion(this))?"CN":"US";
			Jucore.getInstance().getBriveToInst()
					.GetVirtualProductList(0, 18, 2, 100, isoCountry, "com.cysano.sentry","");
		}
		showNetworkError();
	}

	public final void loadPlanProducts() {
		// Leaves the loading dialog open after sending. Another path has to dismiss it.
		showLoadingDialog();
		if (AppState.getInstance().isBusy) {
			String isoCountry = (FileUtils.isChineseRegion(this))?"CN":"US";
			Jucore.getInstance().getBriveToInst()
					.GetVirtualProductList(0, 17, 2, 2, isoCountry, "com.cysano.sentry","");
		}
	}

	/**
	 * Each plan string resource is split on commas. Field 0 is the price and fields 1 and 2 fill
	 * the detail text; the one-year plan uses only field 1. Field 3 is parsed as the number of
	 * valid days. For a value "P,A,B,30", P goes into prices and A and B fill the detail. 30 goes
	 * into the valid-days text. Fewer than four fields throws ArrayIndexOutOfBoundsException, and
	 * a non-integer field 3 throws NumberFormatException. bindViews must run first because the
	 * detail and end-date views are written here.
	 */
	public final void bindPlanDetails() {

		// :: advanced plan
		prices.put("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT", getString(R.string.advan_ver_price));

		// ::mini plan
		String miniDescString = getString(R.string.private_one_desc_package_upgrade_tag);
		String[] miniDescArray = miniDescString.split(",");
		String expire_miniPlanDays = miniDescArray[3];
		prices.put("ST_AND_IAP_NEW_CALLINGPLAN_01", miniDescArray[0]);
		miniDetail.setText(getString(R.string.private_nomal_desc_package, miniDescArray[1], miniDescArray[2]));
		miniEndDate.setText(getString(R.string.private_text_valid_days, Integer.parseInt(expire_miniPlanDays)));

		// :: old six month plan
		String oneYearDescString = getString(R.string.private_six_desc_package_old_tag);
		String[] oneYearDescArray = oneYearDescString.split(",");
		String expire_oneYearDays = oneYearDescArray[3];
		prices.put("ST_AND_IAP_CALLINGPLAN_06", oneYearDescArray[0]);
		oldSixDetail.setText(getString(R.string.private_nomal_desc_package, oneYearDescArray[1], oneYearDescArray[2]));
		oldSixEndDate.setText(getString(R.string.private_text_valid_days, Integer.parseInt(expire_oneYearDays)));

		// :: six month
		String sixMonDescString = getString(R.string.private_six_desc_package_upgrade_tag);
		String[] sixMonDescArray = sixMonDescString.split(",");
		String expire_sixMonPlanDays = sixMonDescArray[3];
		prices.put("ST_AND_IAP_NEW_CALLINGPLAN_06", sixMonDescArray[0]);
		mediumDetail.setText(getString(R.string.private_nomal_desc_package, sixMonDescArray[1], sixMonDescArray[2]));
		mediumEndDate.setText(getString(R.string.private_text_valid_days, Integer.parseInt(expire_sixMonPlanDays)));

		// :: 1 year
		String oneMonDescString = getString(R.string.private_year_desc_package_tag);
		String[] oneMonDescArray = oneMonDescString.split(",");
		String expire_oneMonPlanDays = oneMonDescArray[3];
		prices.put("ST_AND_IAP_CALLINGPLAN_11", oneMonDescArray[0]);
		largeDetail.setText(getString(R.string.private_best_notice_desc_package, oneMonDescArray[1]));
		largeEndDate.setText(getString(R.string.private_text_valid_days, Integer.parseInt(expire_oneMonPlanDays)));

	}

	/**
	 * Zeros every key so that loadFriendReceipts only overrides plans it finds pending, and so
	 * that lookups never unbox null.
	 */
	public final void initPendingStatus() {
		pendingStatus.put("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT", 0);
		pendingStatus.put("ST_AND_IAP_NEW_CALLINGPLAN_01", 0);
		pendingStatus.put("ST_AND_IAP_CALLINGPLAN_06", 0);
		pendingStatus.put("ST_AND_IAP_NEW_CALLINGPLAN_06", 0);
		pendingStatus.put("ST_AND_IAP_CALLINGPLAN_11", 0);
	}

	/**
	 * Runs before bindPlanDetails in initData, which then overwrites every entry. Any key left
	 * empty would show an empty price.
	 */
	public final void initPrices() {
		prices.put("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT", "");
		prices.put("ST_AND_IAP_NEW_CALLINGPLAN_01", "");
		prices.put("ST_AND_IAP_CALLINGPLAN_06", "");
		prices.put("ST_AND_IAP_NEW_CALLINGPLAN_06", "");
		prices.put("ST_AND_IAP_CALLINGPLAN_11", "");
	}

	/**
	 * The advanced label gets the resource price at once. smallPlanPrice is the label that later
	 * shows the ST_AND_IAP_CALLINGPLAN_06 plan.
	 */
	public final void bindViews() {
		advancePriceView = (TextView) findViewById(R.id.gift_unlock_advance_version_price_tv);
		advancePriceView.setText(getResources().getString(R.string.private_pay_money_show, getString(R.string.advan_ver_price)));

		miniPlanPrice = (TextView) findViewById(R.id.gift_mini_plan_price_tv);
		smallPlanPrice = (TextView) findViewById(R.id.gift_small_plan_price_tv);
		mediumPlanPrice = (TextView) findViewById(R.id.gift_medium_plan_price_tv);
		largePlanPrice = (TextView) findViewById(R.id.gift_large_plan_price_tv);

		advanceLayout = (RelativeLayout) findViewById(R.id.gift_unlock_advance_version_layout);
		miniEndDate = (TextView) findViewById(R.id.gift_mini_enddate);
		oldSixEndDate = (TextView) findViewById(R.id.gift_old_six_enddate);
		mediumEndDate = (TextView) findViewById(R.id.gift_medium_enddate);
		largeEndDate = (TextView) findViewById(R.id.gift_large_enddate);
		miniDetail = (TextView) findViewById(R.id.gift_mini_detail);
		oldSixDetail = (TextView) findViewById(R.id.gift_old_six_detail);
		mediumDetail = (TextView) findViewById(R.id.gift_medium_detail);
		largeDetail = (TextView) findViewById(R.id.gift_large_detail);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 102 is acted on, the one startBrainTreePurchase uses. The PayPal
		// screen's code 3 falls to default. Error code 0 with a chat group that has an id opens
		// that chat and closes this screen. Code 34 shows the gift-failed dialog. A missing extra
		// reads as -1 and does nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 102:
				if (data == null) {
					return;
				}
				int orderNumberErrCode = data.getIntExtra("orderNumberErrCode", -1);
				if (orderNumberErrCode == 0) {
					ChatGroup groupChatModel = (ChatGroup) data.getSerializableExtra("get_chatgroup");
					if (groupChatModel != null && !StringUtil.isEmpty(groupChatModel.groupId)) {
						GiftMessageSender.openChatActivity(groupChatModel, this);
						this.finish();
					}
				} else if (orderNumberErrCode == 34) {
					TelviVexUtils.showGiftFailedDialog(this);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Drops clicks that ClickGuard judges too fast, which keeps a double tap from starting two
		// purchases.
		if (ClickGuard.isFastClick())
			return;
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.gift_mini_plan_layout:
			// The row's tag must be non-null. Its first comma-separated field is used as the
			// price.
			handlePlanClick(R.string.small_package, v.getTag()
					.toString(), "ST_AND_IAP_NEW_CALLINGPLAN_01");
			break;
		case R.id.gift_unlock_advance_version_layout:
			// :: advanced plan
			showLoadingDialog();
			// The loading dialog opens first and is closed on each exit except the server query.
			if (hasPendingNotice("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT")) {
				dismissLoadingDialog();
				return;
			}
			if (AppState.getInstance().isBusy) {
				Logger.info("GiftChooseActivity", "FiendPremium local no data : so need query server");
				// Returns with the loading dialog still open while the friend's purchases are
				// queried with PremiumFeatureNames.featureList.
				Jucore.getInstance().getClientInstance()
						.QueryFriendProductPurchased(0, 1, 6754958, Long.parseLong(friendUserId), PremiumFeatureNames.featureList);
				return;
			}
			dismissLoadingDialog();
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(R.string.net_error_title);
			dialog.showMessageResource(R.string.net_error2);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
			break;
		case R.id.gift_old_six_plan_layout:
			handlePlanClick(R.string.Key_5066_Medium_Plan, v.getTag()
					.toString(), "ST_AND_IAP_CALLINGPLAN_06");
			break;
		case R.id.gift_medium_plan_layout:
			handlePlanClick(R.string.Key_5031_call_plan_180day, v.getTag()
					.toString(), "ST_AND_IAP_NEW_CALLINGPLAN_06");
			break;
		case R.id.gift_one_year_plan_layout:
			handlePlanClick(R.string.Key_5065_Unlimited_Plan, v.getTag()
					.toString(), "ST_AND_IAP_CALLINGPLAN_11");
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters. The layout must be set before bindViews, and bindViews must run
		// before initData writes into those views. The receiver must be registered before initData
		// sends requests.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_choose_gift_entrance);
		bindViews();
		registerPayReceiver();
		initData();
		PaymentMethodDialog helper = new PaymentMethodDialog();
		// Asks for a coupon. Its credit-card discount is stored through setCreditCardDiscount and
		// passed to the payment dialog and the BrainTree screen.
		helper.requestCoupon();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears two shared AppState flags when this screen goes away.
		AppState.getInstance().isRefreshing = false;
		AppState.getInstance().isLinked = false;

		unregisterReceiverSafely(payResultReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers the order task again on every resume. clientInstCallback is already set,
		// because onCreate runs before onResume.
		clientInstCallback.registHandler(orderRequest);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * A receipt for the friend marks its product, held in mimeType, as pending with its status in
	 * two cases. One is when its filePath matches one of the current user's not-valid trade
	 * numbers; the other is when sizeBytes equals either constant. For example, mimeType
	 * "ST_AND_IAP_CALLINGPLAN_11", status 2 and filePath "123", with 123 among the trade numbers,
	 * sets that key to 2. That plan then shows gray pending text and its click shows the pending
	 * dialog.
	 */
	public final void loadFriendReceipts() {
		// :: get receipts based on friend uid;
		List<DownloadInfo> receiptList = PurchaseTable.getReceiptList(this, friendUserId);
		List<Long> tradeNoList = TelviVexTableOperation
				.queryNotValidTradeNos(String.valueOf(AppState.getInstance()
						.getUserId()));
		// The numbers become decimal strings because they are compared with the String filePath.
		List<String> notValidTradeNoList = new ArrayList<>();
		for (Long tradeNo : tradeNoList) {
			notValidTradeNoList.add("" + tradeNo);
		}

		if (receiptList != null && receiptList.size() > 0) {
			Logger.info("GiftChooseActivity", "query gift friend receipt list size:" + receiptList.size());
			for (DownloadInfo downloadInfo : receiptList) {
				if (notValidTradeNoList.contains(downloadInfo.filePath)) {
					pendingStatus.put(downloadInfo.mimeType, downloadInfo.status);
				}
				if (downloadInfo.sizeBytes == 7 || downloadInfo.sizeBytes == 96125487) {
					pendingStatus.put(downloadInfo.mimeType, downloadInfo.status);
					pendingPayMethod = downloadInfo.status;
					Logger.info("GiftChooseActivity", " gift friend receipt has pending, productId:" + downloadInfo.mimeType + ", payId:"
						+ downloadInfo.filePath + ", paymethod:" + downloadInfo.status);
				}
			}
		}
	}

	/**
	 * Index 0 starts BrainTree. Index 1 starts PayMainActivity for the advanced plan and the
	 * PayPal screen for the others. Any other index does nothing.
	 */
	class PaymentChoiceListener implements DialogInterface.OnClickListener {
		public String packageName;
		public String price;
		public String planId;

		public PaymentChoiceListener(String planId, String price, String packageName) {
			this.packageName = packageName;
			this.price = price;
			this.planId = planId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:// braintree
				startBrainTreePurchase(planId, price, packageName);
				break;
			case 1:// others
				if (planId.equals("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT")) {
					startPayMainPurchase(price, planId);
				} else {
					startPaypalPurchase(planId, price, packageName);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onFirstStep() {
		dismissLoadingDialog();
	}

	@Override
	public void onSecondStep() {
		dismissLoadingDialog();
	}

	@Override
	public void onThirdStep() {
		showLoadingDialog();
		showNetworkError();
	}

	/**
	 * Set to 1 by requestNewReceipt and to 2 by the PayPal and PayMain paths. The BrainTree path
	 * leaves it unchanged.
	 */
	public int purchaseType = 0;

	public final void startPurchase(final String planId, final String price, final String packageName) {
		// When isBusy is false, no purchase starts and a network-error dialog is shown instead. In
		// the Chinese region with no consent needed, the receipt is requested at once and the
		// payment dialog is skipped.
		if (AppState.getInstance().isBusy) {
			Resources res = getResources();
			res.getStringArray(R.array.private_paymethod_choose);

			if (FileUtils.isChineseRegion(this) && !ConsentText.needsConsent()) {
				requestNewReceipt(planId);
			} else {
				PaymentMethodDialog.showPaymentDialog(this, creditCardDiscount, new PaymentChoiceListener(planId, price, packageName));
			}
		} else {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(R.string.net_error_title);
			dialog.showMessageResource(R.string.net_error2);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
		}
	}

	public final boolean hasPendingNotice(final String planId) {
		// The caller must pass one of the five keys. A value above zero is passed to
		// showPendingDialog, and the true result tells the caller to stop.
		if (pendingStatus.get(planId) > 0) {
			Logger.info("GiftChooseActivity", "pending notice: productId:" + planId + ", buyWay(1:ali;2:paypal;3:braintree):"
				+ String.valueOf(pendingStatus.get(planId)));
			TelviVexUtils.showPendingDialog(GiftChooseActivity.this, pendingStatus.get(planId));
			return true;
		}
		Logger.info("GiftChooseActivity", "pending notice: productId:" + planId + ", buy not pending");
		return false;
	}

	/**
	 * The parameter shadows the field, but the price text always comes from the prices field. A
	 * pending plan shows the pending string in gray instead of its price.
	 */
	public final void updatePriceLabels(final Map<String, Integer> pendingStatus) {
		// :: advanced plan
		if (pendingStatus.get("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT") > 0) {
			advancePriceView.setText(R.string.gift_friend_pending);
			advancePriceView.setTextColor(getResources().getColor(R.color.gray));
		} else {
			advancePriceView.setText(getResources()
					.getString(R.string.private_pay_money_show, prices.get("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT")));
		}
		// :: mini
		if (pendingStatus.get("ST_AND_IAP_NEW_CALLINGPLAN_01") > 0) {
			miniPlanPrice.setText(R.string.gift_friend_pending);
			miniPlanPrice.setTextColor(getResources().getColor(R.color.gray));
		} else {
			miniPlanPrice.setText(getResources().getString(R.string.private_pay_money_show, prices.get("ST_AND_IAP_NEW_CALLINGPLAN_01")));
		}
		// :: old six month
		if (pendingStatus.get("ST_AND_IAP_CALLINGPLAN_06") > 0) {
			smallPlanPrice.setText(R.string.gift_friend_pending);
			smallPlanPrice.setTextColor(getResources().getColor(R.color.gray));
		} else {
			smallPlanPrice.setText(getResources().getString(R.string.private_pay_money_show, prices.get("ST_AND_IAP_CALLINGPLAN_06")));
		}
		// :: six month
		if (pendingStatus.get("ST_AND_IAP_NEW_CALLINGPLAN_06") > 0) {
			mediumPlanPrice.setText(R.string.gift_friend_pending);
			mediumPlanPrice.setTextColor(getResources().getColor(R.color.gray));
		} else {
			mediumPlanPrice.setText(getResources()
					.getString(R.string.private_pay_money_show, prices.get("ST_AND_IAP_NEW_CALLINGPLAN_06")));
		}
		// :: one year
		if (pendingStatus.get("ST_AND_IAP_CALLINGPLAN_11") > 0) {
			largePlanPrice.setText(R.string.gift_friend_pending);
			largePlanPrice.setTextColor(getResources().getColor(R.color.gray));
		} else {
			largePlanPrice.setText(getResources().getString(R.string.private_pay_money_show, prices.get("ST_AND_IAP_CALLINGPLAN_11")));
		}
	}

	public final void startBrainTreePurchase(final String planId, final String price, final String packageName) {
		// Returns without opening anything if either value is empty.
		if (StringUtil.isEmpty(price) || StringUtil.isEmpty(planId)) {
			return;
		}

		Intent intent = new Intent(this, BrainTreePurchaseActivity.class);
		intent.putExtra("planId", planId);
		intent.putExtra("from", "GiftChooseActivity");
		// Build type 1 sends ActivityContextHolder.defaultPrice instead of the plan price.
		if (Jucore.getInstance().getClientInstance().GetBuildType() == 1) {
			intent.putExtra("price", ActivityContextHolder.defaultPrice);
		} else {
			intent.putExtra("price", price);
		}
		intent.putExtra("packageName", packageName);
		intent.putExtra("receiver_user_id", friendUserId);

		intent.putExtra("orderAction", TelviVexUtils.buildGiftRequestJson(friendUserId));
		intent.putExtra("tag", 15);
		intent.putExtra("CreditCardDiscount", creditCardDiscount);
		// Request code 102 is the only one onActivityResult handles.
		startActivityForResult(intent, 102);
	}

	/**
	 * The first argument is a string resource id for the package name and the third is the product
	 * id. The local prices array shadows the field. A tag "4.99,x" gives the price "4.99".
	 */
	public final void handlePlanClick(int miniPlan13, String tag, String miniPlan) {
		if (hasPendingNotice(miniPlan)) {
			dismissLoadingDialog();
			return;
		}
		String[] prices = tag.split(",");
		startPurchase(miniPlan, prices[0], getString(miniPlan13));
	}

	public final void requestNewReceipt(final String planId) {
		purchaseType = 1;
		// Asks for the receipt with a fresh 10-character random string, country "CN" and a gift
		// JSON built for the friend.
		Jucore.getInstance().getClientInstance()
				.GetNewProductReceipt(0, 0, planId, FileUtils.randomString(10),
						1, "CN", 0, TelviVexUtils.buildGiftRequestJson(friendUserId));
	}

	public final void startPaypalPurchase(final String planId, final String price, final String packageName) {
		// Unlike the BrainTree path, this one also closes the loading dialog on empty input.
		if (StringUtil.isEmpty(price) || StringUtil.isEmpty(planId)) {
			dismissLoadingDialog();
			return;
		}
		purchaseType = 2;
		Intent newIntent = new Intent(this, PrivatePackagePaypalActivity.class);
		newIntent.putExtra("planId", planId);
		// Build type 1 sends the fixed price "0.01".
		if (Jucore.getInstance().getClientInstance().GetBuildType() == 1) {
			newIntent.putExtra("price", "0.01");
		} else {
			newIntent.putExtra("price", price);
		}
		newIntent.putExtra("packageName", packageName);
		newIntent.putExtra("orderAction", TelviVexUtils.buildGiftRequestJson(friendUserId));
		newIntent.putExtra("receiver_user_id", friendUserId);
		newIntent.putExtra("tag", 15);
		// Request code 3 has no case in onActivityResult.
		startActivityForResult(newIntent, 3);
	}

	public final void startPayMainPurchase(final String price, final String planId) {
		if (StringUtil.isEmpty(price) || StringUtil.isEmpty(planId)) {
			dismissLoadingDialog();
			return;
		}
		purchaseType = 2;
		// Started without a result, so onActivityResult never hears from it. No packageName extra
		// is sent.
		Intent newIntent = new Intent(this, PayMainActivity.class);
		newIntent.putExtra("planId", planId);
		if (Jucore.getInstance().getClientInstance().GetBuildType() == 1) {
			newIntent.putExtra("price", "0.01");
		} else {
			newIntent.putExtra("price", price);
		}
		newIntent.putExtra("receiver_user_id", friendUserId);
		newIntent.putExtra("tag", 15);
		newIntent.putExtra("orderAction", TelviVexUtils.buildGiftRequestJson(friendUserId));
		startActivity(newIntent);
	}
}
