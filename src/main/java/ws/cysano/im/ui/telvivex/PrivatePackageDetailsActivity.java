package ws.cysano.im.ui.telvivex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.AppState;
import app.model.net.ActivityContextHolder;
import app.model.store.CouponItem;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.ui.PackageDetailsCheckRunnable;
import app.telvivex.ui.PackageDetailsDialogClickListener;
import app.telvivex.ui.PackageDetailsDialogListener2;
import app.telvivex.ui.PackageDetailsFirstClickListener;
import app.telvivex.ui.PackageDetailsIndexClickListener;
import app.telvivex.ui.PackageDetailsSecondClickListener;
import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.Logger;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.VirtualProduct;
import ws.cysano.im.model.purchase.PayMainActivity;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.telvivex.bean.VirtualProductBean;
import ws.cysano.im.ui.purchase.BrainTreePurchaseActivity;
import ws.cysano.sentry.R;

/**
 * The package PrivateSelectPackageActivity picked ("planId", "title", "price", "tel_time",
 * "sms_count", "valid"), bought for the number of "code_bean" ("is_renew" for a renewal) by card,
 * PayPal or the store. A paid package returns RESULT_OK with "go_to" 1, as the card screen does,
 * so the select screen closes as well.
 */
public class PrivatePackageDetailsActivity extends BasePrivateActivity {
	public static final int REQUEST_PAY = 0;
	public static final int PRICE_TAG = 12;
	public static final int METHOD_NONE = -1;
	public static final int METHOD_CARD = 0;
	public static final int METHOD_PAYPAL = 1;
	public static final int METHOD_STORE = 2;

	public CodeBean codeBean;
	public boolean isRenew;
	public String planId;
	public String title;
	public String price;
	public int payMethod = METHOD_NONE;
	public boolean multiCountry;
	public String telTime;
	public String smsCount;
	public String validDays;
	public CouponItem creditCardDiscount;
	/** Skips the next Alipay check (set when coming back from a payment screen). */
	public boolean checkPending;
	/** The price request was sent (priceTag is its command tag) and answered. */
	public boolean priceRequested;
	public boolean priceLoaded;
	public int priceTag = PRICE_TAG;
	public CheckedTextView[] methodViews = new CheckedTextView[3];
	public TextView priceView;
	public AlertDialog pendingDialog;
	public Handler handler = new Handler();
	public BroadcastReceiver priceReceiver = new PriceReceiver();

	public static boolean isCheckPending(PrivatePackageDetailsActivity activity) {
		return activity.checkPending;
	}

	public static void setCheckPending(PrivatePackageDetailsActivity activity, boolean pending) {
		activity.checkPending = pending;
	}

	public static void showInstallAlipayHint(PrivatePackageDetailsActivity activity) {
		if (activity.isFinishing()) {
			return;
		}
		CustomDialog dialog = new CustomDialog(activity);
		dialog.setTitle(R.string.info);
		dialog.showMessageResource(R.string.screens_alipay_not_installed);
		dialog.showSingleButton(R.string.ok, null);
		dialog.show();
	}

	public static boolean hasPendingPayment(PrivatePackageDetailsActivity activity) {
		return activity.priceRequested;
	}

	/** Asks the core for the package's current price (GetVirtualProductList with cookie and tag). */
	public static void startPayment(PrivatePackageDetailsActivity activity, long cookie, int tag) {
		activity.priceRequested = true;
		activity.priceTag = tag;
		try {
			String iso = FileUtils.isChineseRegion(activity) ? "CN" : "US";
			if (activity.codeBean != null && !DateTextUtil.isEmpty(activity.codeBean.isoCountryName)) {
				iso = activity.codeBean.isoCountryName;
			}
			Jucore.getInstance().getBriveToInst().GetVirtualProductList(cookie, tag, 2, 100, iso, "com.cysano.sentry", "");
		} catch (Exception e) {
			Logger.error("PrivatePackageDetailsActivity", "startPayment: " + e.getMessage());
		}
	}

	public static void onFirstOption(PrivatePackageDetailsActivity activity) {
		activity.pay(METHOD_CARD);
	}

	public static void onSecondOption(PrivatePackageDetailsActivity activity) {
		activity.pay(METHOD_PAYPAL);
	}

	public static void onThirdOption(PrivatePackageDetailsActivity activity) {
		activity.pay(METHOD_STORE);
	}

	/** The one item of the pending notice: nothing can be bought now, so the details close. */
	public static void onPendingNoticeOk(PrivatePackageDetailsActivity activity) {
		activity.finish();
	}

	/** The buy button. */
	public static void onFirstClick(PrivatePackageDetailsActivity activity) {
		activity.buy();
	}

	/** The back button. */
	public static void onSecondClick(PrivatePackageDetailsActivity activity) {
		activity.finish();
	}

	public static void onIndexZeroClick(PrivatePackageDetailsActivity activity) {
		activity.selectMethod(METHOD_CARD);
	}

	public static void onIndexOneClick(PrivatePackageDetailsActivity activity) {
		activity.selectMethod(METHOD_PAYPAL);
	}

	public static void onIndexTwoClick(PrivatePackageDetailsActivity activity) {
		activity.selectMethod(METHOD_STORE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_package_details);
		Intent intent = getIntent();
		codeBean = intent.getParcelableExtra("code_bean");
		isRenew = intent.getBooleanExtra("is_renew", false);
		planId = intent.getStringExtra("planId");
		title = intent.getStringExtra("title");
		price = intent.getStringExtra("price");
		creditCardDiscount = (CouponItem) intent.getSerializableExtra("CreditCardDiscount");

		((TextView) findViewById(R.id.tv_title)).setText(title);
		((TextView) findViewById(R.id.tv_phone)).setText(codeBean != null ? codeBean.getFormattedNumber() : "");
		priceView = (TextView) findViewById(R.id.tv_price);
		showPrice();
		telTime = intent.getStringExtra("tel_time");
		smsCount = intent.getStringExtra("sms_count");
		validDays = intent.getStringExtra("valid");
		showAmounts();
		((TextView) findViewById(R.id.tv_expiration)).setText(getString(R.string.screens_days_value, validDays));
		String[] methods = getResources().getStringArray(R.array.private_paymethod_choose);
		int[] ids = {R.id.pay_method_card, R.id.pay_method_paypal, R.id.pay_method_store};
		for (int i = 0; i < ids.length; i++) {
			methodViews[i] = (CheckedTextView) findViewById(ids[i]);
			methodViews[i].setText(i < 2 ? methods[i] : getString(R.string.screens_pay_in_store));
		}
		bindListeners();
		registerReceiverSafely(priceReceiver, new IntentFilter("ws.cysano.im.model.constant.GET_VIRTUAL_PRODUCTLIST"));
		if (AppState.getInstance().isBusy) {
			startPayment(this, 0L, PRICE_TAG);
		}
	}

	/** The buttons and the payment ways of this screen (the multi-country screen has its own). */
	public void bindListeners() {
		findViewById(R.id.tv_details).setVisibility(android.view.View.GONE);
		findViewById(R.id.iv_back).setOnClickListener(new PackageDetailsSecondClickListener(this));
		findViewById(R.id.btn_buy).setOnClickListener(new PackageDetailsFirstClickListener(this));
		for (int i = 0; i < methodViews.length; i++) {
			methodViews[i].setOnClickListener(new PackageDetailsIndexClickListener(this, i));
		}
	}

	/** The Alipay check run on each resume. */
	public Runnable newCheckTask() {
		return new PackageDetailsCheckRunnable(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		handler.postDelayed(newCheckTask(), 500L);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		unregisterReceiverSafely(priceReceiver);
		if (pendingDialog != null && pendingDialog.isShowing()) {
			pendingDialog.dismiss();
		}
		super.onDestroy();
	}

	public final void showPrice() {
		if (!DateTextUtil.isEmpty(price)) {
			priceView.setText(getString(R.string.private_pay_money_show, price));
		}
	}

	public final void showAmounts() {
		((TextView) findViewById(R.id.tv_minutes)).setText(getString(R.string.screens_minutes_value, telTime));
		((TextView) findViewById(R.id.tv_texts)).setText(getString(R.string.screens_texts_value, smsCount));
	}

	public final void selectMethod(int method) {
		payMethod = method;
		for (int i = 0; i < methodViews.length; i++) {
			methodViews[i].setChecked(i == method);
		}
	}

	/**
	 * A payment still pending for the number shows the pending notice; otherwise the selected way
	 * pays, or the ways are offered when none is selected.
	 */
	public final void buy() {
		if (ClickGuard.isFastDoubleClick()) {
			return;
		}
		if (codeBean != null && TelviVexTableOperation.hasTradeNo(String.valueOf(AppState.getInstance().getUserId()),
				codeBean.phoneNumber)) {
			pendingDialog = new AlertDialog.Builder(this).setTitle(R.string.pn_pending_trans_title)
					.setItems(new String[]{getString(R.string.ok)}, new PackageDetailsDialogListener2(this)).show();
			return;
		}
		if (payMethod == METHOD_NONE) {
			String[] methods = getResources().getStringArray(R.array.private_paymethod_choose);
			new AlertDialog.Builder(this).setTitle(R.string.private_payment_method)
					.setItems(new String[]{methods[0], methods[1], getString(R.string.screens_pay_in_store)},
							new PackageDetailsDialogClickListener(this)).show();
			return;
		}
		pay(payMethod);
	}

	public final void pay(int method) {
		if (!AppState.getInstance().isBusy) {
			showNetworkError();
			return;
		}
		if (DateTextUtil.isEmpty(planId) || DateTextUtil.isEmpty(price) || codeBean == null) {
			return;
		}
		selectMethod(method);
		Intent intent;
		if (method == METHOD_CARD) {
			intent = new Intent(this, BrainTreePurchaseActivity.class);
			intent.putExtras(getIntent());
			intent.putExtra("from", "PrivatePackageDetailsActivity");
			intent.putExtra("CreditCardDiscount", creditCardDiscount);
		} else {
			intent = new Intent(this, method == METHOD_PAYPAL ? PrivatePackagePaypalActivity.class : PayMainActivity.class);
			intent.putExtras(getIntent());
			intent.putExtra("tag", isRenew ? 5 : 3);
			intent.putExtra("receiver_user_id", "");
			intent.putExtra("orderAction", TelviVexUtils.buildPhoneJson(codeBean, isRenew));
		}
		intent.putExtra("planId", planId);
		intent.putExtra("packageName", title);
		if (multiCountry) {
			intent.putExtra("multi_country_number_tag", true);
		}
		intent.putExtra("price", Jucore.getInstance().getClientInstance().GetBuildType() == 1
				? ActivityContextHolder.defaultPrice : price);
		startActivityForResult(intent, REQUEST_PAY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		checkPending = true;
		if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
			Intent result = data != null ? data : new Intent();
			result.putExtra("go_to", 1);
			setResult(RESULT_OK, result);
			finish();
		}
	}

	/** The answer to the price request: the package's price for this number's country. */
	private class PriceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (priceLoaded || intent.getIntExtra("command_tag", -1) != priceTag
					|| intent.getIntExtra("errCode", -1) != 0) {
				return;
			}
			priceLoaded = true;
			ArrayList<VirtualProductBean> products = intent.getParcelableArrayListExtra("product_list");
			if (products == null) {
				return;
			}
			for (VirtualProduct product : products) {
				if (product.productId == null || !product.productId.equals(planId)) {
					continue;
				}
				if (product.price > 0) {
					price = TelviVexUtils.formatMoneyAmount(product.price);
					showPrice();
				}
				// Minutes and texts of a product priced by country are those of the number's.
				for (int i = 0; product.countryCodeScope != null && codeBean != null
						&& i < product.countryCodeScope.length; i++) {
					if (product.countryCodeScope[i] == codeBean.countryCode && product.minutesArrays != null
							&& product.textsArrays != null) {
						telTime = String.valueOf(product.minutesArrays[i]);
						smsCount = String.valueOf(product.textsArrays[i]);
						showAmounts();
						break;
					}
				}
				break;
			}
		}
	}
}
