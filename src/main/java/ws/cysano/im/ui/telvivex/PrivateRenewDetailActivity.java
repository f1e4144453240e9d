package ws.cysano.im.ui.telvivex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.core.AppState;
import app.model.net.ActivityContextHolder;
import app.model.store.CouponItem;
import app.model.store.PaymentMethodDialog;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.ui.AlipayCheckTask2;
import app.telvivex.ui.RenewDetailDialogListener;
import app.telvivex.ui.RenewDetailDialogListener2;
import app.telvivex.ui.RenewDetailReceiver;
import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.Logger;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.purchase.PayMainActivity;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.telvivex.bean.VirtualProductBean;
import ws.cysano.im.ui.purchase.BrainTreePurchaseActivity;
import ws.cysano.sentry.R;

/**
 * Pays the renewal of one plan (the "planId", "title", "price", "tel_time", "sms_count" and "valid"
 * extras) for the number in "phone_number"/"code_bean", as PrivateRenewActivity starts it. The
 * number's package and the plan's price are reloaded first (command tag 11); a payment by card,
 * outside the store or in the store then renews it, and its answers (command tag 5) arrive through
 * RenewDetailReceiver. A renewal that went through returns RESULT_OK.
 */
public class PrivateRenewDetailActivity extends BasePrivateActivity implements View.OnClickListener {
	public static final int REQUEST_CARD = 101;
	public static final int REQUEST_OUTSIDE = 102;
	public static final int REQUEST_STORE = 103;

	public CodeBean codeBean;
	public PhoneBean selectedPhone;
	public VirtualProductBean selectedProduct;
	/** Prices are read per country scope of the product (multi-country numbers). */
	public boolean discountEnabled;
	public String priceValue;
	public CouponItem creditCardDiscount;
	public boolean alipayChecked;
	public boolean waitingForOrder;
	public int orderStatus = -1;
	public String orderNo = "";
	public String coupon;
	public String productId;
	public String paymentId;
	public int callPlanId;
	public TextView priceView;
	public TextView minutesView;
	public TextView textsView;
	public TextView expirationView;
	public Handler handler = new Handler();
	public BroadcastReceiver receiver = new RenewDetailReceiver(this);

	public static boolean isDiscountEnabled(PrivateRenewDetailActivity activity) {
		return activity.discountEnabled;
	}

	public static int getOrderStatus(PrivateRenewDetailActivity activity) {
		return activity.orderStatus;
	}

	public static void setOrderStatus(PrivateRenewDetailActivity activity, int status) {
		activity.orderStatus = status;
	}

	public static String getOrderNo(PrivateRenewDetailActivity activity) {
		return activity.orderNo;
	}

	/** A missing order number (-1 or 0) is kept as empty. */
	public static void setOrderNo(PrivateRenewDetailActivity activity, long orderNo) {
		activity.orderNo = orderNo > 0 ? String.valueOf(orderNo) : "";
	}

	public static void markOrderCompleted(PrivateRenewDetailActivity activity) {
		activity.waitingForOrder = false;
	}

	public static boolean isWaitingForOrder(PrivateRenewDetailActivity activity) {
		return activity.waitingForOrder;
	}

	public static VirtualProductBean getSelectedProduct(PrivateRenewDetailActivity activity) {
		return activity.selectedProduct;
	}

	public static PhoneBean getSelectedPhone(PrivateRenewDetailActivity activity) {
		return activity.selectedPhone;
	}

	/** The plan's price from the product list (RenewDetailReceiver), shown on the screen too. */
	public static void setPriceValue(PrivateRenewDetailActivity activity, String price) {
		activity.priceValue = price;
		setPriceText(activity, TelviVexUtils.formatMoneyAmount(Float.parseFloat(price)));
	}

	public static boolean isAlipayChecked(PrivateRenewDetailActivity activity) {
		return activity.alipayChecked;
	}

	public static void setAlipayChecked(PrivateRenewDetailActivity activity, boolean checked) {
		activity.alipayChecked = checked;
	}

	public static void setCreditCardDiscount(PrivateRenewDetailActivity activity, CouponItem item) {
		activity.creditCardDiscount = item;
	}

	public static void setCoupon(PrivateRenewDetailActivity activity, String coupon) {
		activity.coupon = coupon;
	}

	public static void setProductId(PrivateRenewDetailActivity activity, String productId) {
		activity.productId = productId;
	}

	public static void setPaymentId(PrivateRenewDetailActivity activity, String paymentId) {
		activity.paymentId = paymentId;
	}

	public static void setCallPlanId(PrivateRenewDetailActivity activity, int callPlanId) {
		activity.callPlanId = callPlanId;
	}

	public static void setPriceText(PrivateRenewDetailActivity activity, String price) {
		activity.priceView.setText(activity.getString(R.string.private_pay_money_show, price));
	}

	public static void setMinutesText(PrivateRenewDetailActivity activity, String minutes) {
		activity.minutesView.setText(activity.getString(R.string.screens_minutes_value, minutes));
	}

	public static void setTextsText(PrivateRenewDetailActivity activity, String texts) {
		activity.textsView.setText(activity.getString(R.string.screens_texts_value, texts));
	}

	public static void setExpirationText(PrivateRenewDetailActivity activity, String days) {
		activity.expirationView.setText(activity.getString(R.string.screens_days_value, days));
	}

	/** The position of the country code in the product's country scope, -1 when not in it. */
	public static int findMinutesIndex(PrivateRenewDetailActivity activity, int countryCode, int[] scope) {
		if (scope == null) {
			return -1;
		}
		for (int i = 0; i < scope.length; i++) {
			if (scope[i] == countryCode) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Asks the core for the plans' prices (GetVirtualProductList, tag 11 on opening, 5 after a
	 * renewal, skipping skip entries). reloadNumbers also reloads the numbers, whose plan changed.
	 */
	public static void requestPackageDetails(PrivateRenewDetailActivity activity, boolean reloadNumbers, int skip,
			boolean byCountry) {
		try {
			if (reloadNumbers) {
				Jucore.getInstance().getBriveToInst().GetTelviVexList(0L, 0);
			}
			String iso = FileUtils.isChineseRegion(activity) ? "CN" : "US";
			if (byCountry && activity.codeBean != null && !DateTextUtil.isEmpty(activity.codeBean.isoCountryName)) {
				iso = activity.codeBean.isoCountryName;
			}
			Jucore.getInstance().getBriveToInst().GetVirtualProductList(0L, reloadNumbers ? 5 : 11, skip, 100, iso,
					"com.cysano.sentry", "");
		} catch (Exception e) {
			Logger.error("PrivateRenewDetailActivity", "requestPackageDetails: " + e.getMessage());
			activity.dismissLoadingDialog();
		}
	}

	/** Asks the core for the result of the order (answered as GET_ORDER_RESULT, tag 5). */
	public static void queryOrderResult(PrivateRenewDetailActivity activity, String orderNo) {
		try {
			Jucore.getInstance().getClientInstance().QueryAlixpayReceipt(0L, 5, Long.parseLong(orderNo));
		} catch (Exception e) {
			Logger.error("PrivateRenewDetailActivity", "queryOrderResult: " + e.getMessage());
			activity.dismissLoadingDialog();
		}
	}

	/** Drops the trade record of the order that was answered. */
	public static void clearPendingOrder(PrivateRenewDetailActivity activity) {
		if (!DateTextUtil.isEmpty(activity.productId) && !DateTextUtil.isEmpty(activity.paymentId)) {
			TelviVexTableOperation.deleteTradeNo(activity.productId, activity.paymentId);
		}
	}

	public static void onRenewSucceeded(PrivateRenewDetailActivity activity) {
		activity.showResultDialog(R.string.Key_6337_purchase_succeed);
	}

	public static void onRenewPending(PrivateRenewDetailActivity activity) {
		activity.showResultDialog(R.string.pn_pending_trans_title);
	}

	/** The order is answered: the caller reloads its numbers once this screen closes. */
	public static void finishRenewFlow(PrivateRenewDetailActivity activity) {
		activity.dismissLoadingDialog();
		activity.setResult(RESULT_OK, new Intent());
	}

	public static void onRenewDetailDismissed(PrivateRenewDetailActivity activity) {
		activity.setResult(RESULT_OK, new Intent());
		activity.finish();
	}

	public static void showAlipayNotInstalled(PrivateRenewDetailActivity activity) {
		if (activity.isFinishing()) {
			return;
		}
		CustomDialog dialog = new CustomDialog(activity);
		dialog.setTitle(R.string.info);
		dialog.showMessageResource(R.string.screens_alipay_not_installed);
		dialog.showSingleButton(R.string.ok, null);
		dialog.show();
	}

	/** Item 0 of the payment choices: the card payment screen. */
	public static void startWebPay(PrivateRenewDetailActivity activity) {
		Intent intent = activity.buildPaymentIntent(BrainTreePurchaseActivity.class);
		intent.putExtra("from", "PrivateRenewActivity");
		intent.putExtra("CreditCardDiscount", activity.creditCardDiscount);
		if (Jucore.getInstance().getClientInstance().GetBuildType() == 1) {
			intent.putExtra("price", ActivityContextHolder.defaultPrice);
		}
		activity.startActivityForResult(intent, REQUEST_CARD);
	}

	/** Item 1 of the payment choices: paying outside the store (PrivatePackagePaypalActivity). */
	public static void startWeixinPay(PrivateRenewDetailActivity activity) {
		activity.startActivityForResult(activity.buildPaymentIntent(PrivatePackagePaypalActivity.class), REQUEST_OUTSIDE);
	}

	/** Item 2 of the payment choices: the store's billing (its order answers as tag 5). */
	public static void startAppPay(PrivateRenewDetailActivity activity) {
		activity.startActivityForResult(activity.buildPaymentIntent(PayMainActivity.class), REQUEST_STORE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_renew_detail);
		Intent intent = getIntent();
		codeBean = intent.getParcelableExtra("code_bean");
		selectedPhone = TelviVexTableOperation.getFirstPhoneBean(String.valueOf(AppState.getInstance().getUserId()),
				intent.getStringExtra("phone_number"));
		if (selectedPhone == null) {
			selectedPhone = new PhoneBean();
			selectedPhone.phoneNumber = intent.getStringExtra("phone_number");
			if (codeBean != null) {
				selectedPhone.countryCode = codeBean.countryCode;
				selectedPhone.areaCode = codeBean.areaCode;
			}
		}
		discountEnabled = intent.getBooleanExtra("multi_country_number_tag", false);
		selectedProduct = new VirtualProductBean();
		selectedProduct.productId = intent.getStringExtra("planId");
		selectedProduct.name = intent.getStringExtra("title");
		priceValue = intent.getStringExtra("price");

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_phone)).setText(codeBean != null ? codeBean.getFormattedNumber()
				: selectedPhone.phoneNumber);
		((TextView) findViewById(R.id.tv_package_name)).setText(selectedProduct.name);
		priceView = (TextView) findViewById(R.id.tv_price);
		minutesView = (TextView) findViewById(R.id.tv_minutes);
		textsView = (TextView) findViewById(R.id.tv_texts);
		expirationView = (TextView) findViewById(R.id.tv_expiration);
		if (!DateTextUtil.isEmpty(priceValue)) {
			setPriceText(this, priceValue);
		}
		setMinutesText(this, String.valueOf(intent.getStringExtra("tel_time")));
		setTextsText(this, String.valueOf(intent.getStringExtra("sms_count")));
		setExpirationText(this, String.valueOf(intent.getStringExtra("valid")));

		registerRenewReceiver();
		new PaymentMethodDialog().requestCoupon();
		loadPackageDetails();
	}

	public final void registerRenewReceiver() {
		IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.ACTION_CREDIT_CARD_DISCOUNT_MAX");
		filter.addAction("ws.cysano.im.model.constant.WAIT_ALIPAY");
		filter.addAction("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS");
		filter.addAction("ws.cysano.im.model.constant.GET_ORDER_RESULT");
		filter.addAction("ws.cysano.im.model.constant.RETURN_FOR_PAYPAL");
		filter.addAction("ws.cysano.im.model.constant.GET_VIRTUAL_PRODUCTLIST");
		registerReceiverSafely(receiver, filter);
	}

	/** The number's package (answered with tag 11, which then loads the prices). */
	public final void loadPackageDetails() {
		showLoadingDialog();
		if (AppState.getInstance().isBusy) {
			try {
				Jucore.getInstance().getBriveToInst().GetMyBalance(0L, 11);
			} catch (Exception e) {
				Logger.error("PrivateRenewDetailActivity", "loadPackageDetails: " + e.getMessage());
				dismissLoadingDialog();
			}
		}
		showNetworkError();
	}

	@Override
	public void onResume() {
		super.onResume();
		handler.postDelayed(new AlipayCheckTask2(this), 500L);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		unregisterReceiverSafely(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (ClickGuard.isFastClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_pay:
				choosePayment();
				break;
			default:
				break;
		}
	}

	/** A payment still pending for the number shows the pending notice instead of the choices. */
	public final void choosePayment() {
		if (TelviVexTableOperation.hasTradeNo(String.valueOf(AppState.getInstance().getUserId()),
				selectedPhone.phoneNumber)) {
			TelviVexUtils.showPendingDialog(this, 2);
			return;
		}
		if (!AppState.getInstance().isBusy || DateTextUtil.isEmpty(priceValue)) {
			showNetworkError();
			return;
		}
		String[] methods = getResources().getStringArray(R.array.private_paymethod_choose);
		new AlertDialog.Builder(this).setTitle(R.string.private_payment_method)
				.setItems(new String[]{methods[0], methods[1], getString(R.string.screens_pay_in_store)},
						new RenewDetailDialogListener2(this)).show();
	}

	public final Intent buildPaymentIntent(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		intent.putExtras(getIntent());
		intent.putExtra("planId", selectedProduct.productId);
		intent.putExtra("price", priceValue);
		intent.putExtra("packageName", selectedProduct.name);
		intent.putExtra("is_renew", true);
		intent.putExtra("code_bean", codeBean);
		intent.putExtra("receiver_user_id", "");
		intent.putExtra("orderAction", codeBean != null ? TelviVexUtils.buildPhoneJson(codeBean, true) : "");
		intent.putExtra("tag", 5);
		return intent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from a payment screen skips the next Alipay check.
		alipayChecked = true;
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CARD || requestCode == REQUEST_OUTSIDE || requestCode == REQUEST_STORE) {
			// The paid renewal shows in the number's package (tag 5), which closes this screen.
			waitingForOrder = true;
			showLoadingDialog();
			try {
				Jucore.getInstance().getBriveToInst().GetMyBalance(0L, 5);
			} catch (Exception e) {
				Logger.error("PrivateRenewDetailActivity", "onActivityResult: " + e.getMessage());
				onRenewDetailDismissed(this);
			}
		}
	}

	public final void showResultDialog(int titleRes) {
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this).setTitle(titleRes).setCancelable(false)
				.setItems(new String[]{getString(R.string.ok)}, new RenewDetailDialogListener(this)).show();
	}
}
