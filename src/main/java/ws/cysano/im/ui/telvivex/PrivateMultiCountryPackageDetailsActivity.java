package ws.cysano.im.ui.telvivex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.AppState;
import app.model.net.ActivityContextHolder;
import app.model.store.CouponItem;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.ui.AlipayCheckTask;
import app.telvivex.ui.PackageDetailsButtonListener;
import app.telvivex.ui.PackageDetailsClickListener;
import app.telvivex.ui.PackageDetailsDialogListener;
import app.telvivex.ui.PackageDetailsOptionListener;
import app.telvivex.ui.PackageOptionClickListener;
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
 * The multi-country package PrivateMultiCountrySelectPackageActivity picked ("planId", "title",
 * "price", "tel_time", "sms_count", "valid"), bought for the number of "code_bean" by card, PayPal
 * or the store; its price is the one the core gives for the number's country. A paid package
 * returns RESULT_OK with "go_to" 1, so the select screen closes as well.
 */
public class PrivateMultiCountryPackageDetailsActivity extends BasePrivateActivity implements View.OnClickListener {
	public static final int REQUEST_PAY = 0;
	public static final int DETAILS_TAG = 13;
	public static final int METHOD_CARD = 0;
	public static final int METHOD_PAYPAL = 1;
	public static final int METHOD_STORE = 2;

	public CodeBean codeBean;
	public boolean isRenew;
	public String planId;
	public String title;
	public String price;
	public String telTime;
	public String smsCount;
	public String validDays;
	public int payMethod = METHOD_CARD;
	public CouponItem creditCardDiscount;
	/** Skips the next Alipay check (set when coming back from a payment screen). */
	public boolean paymentPending;
	/** The package's details were asked for (detailsTag is the command tag) and answered. */
	public boolean detailsRequested;
	public boolean detailsLoaded;
	public int detailsTag = DETAILS_TAG;
	public CheckedTextView[] optionViews = new CheckedTextView[3];
	public TextView priceView;
	public Handler handler = new Handler();
	public BroadcastReceiver detailsReceiver = new DetailsReceiver();

	public static void cancelPackageOperation(PrivateMultiCountryPackageDetailsActivity activity) {
		activity.dismissLoadingDialog();
		activity.setResult(RESULT_CANCELED);
		activity.finish();
	}

	public static boolean isPaymentPending(PrivateMultiCountryPackageDetailsActivity activity) {
		return activity.paymentPending;
	}

	public static void setPaymentPending(PrivateMultiCountryPackageDetailsActivity activity, boolean pending) {
		activity.paymentPending = pending;
	}

	public static void showAlipayNotInstalledDialog(PrivateMultiCountryPackageDetailsActivity activity) {
		if (activity.isFinishing()) {
			return;
		}
		CustomDialog dialog = new CustomDialog(activity);
		dialog.setTitle(R.string.info);
		dialog.showMessageResource(R.string.screens_alipay_not_installed);
		dialog.showSingleButton(R.string.ok, null);
		dialog.show();
	}

	public static boolean isPackageDetailsLoaded(PrivateMultiCountryPackageDetailsActivity activity) {
		return activity.detailsRequested;
	}

	/** Asks the core for the package in the number's country (GetVirtualProductList, cookie, tag). */
	public static void loadPackageDetails(PrivateMultiCountryPackageDetailsActivity activity, long cookie, int tag) {
		activity.detailsRequested = true;
		activity.detailsTag = tag;
		try {
			String iso = FileUtils.isChineseRegion(activity) ? "CN" : "US";
			if (activity.codeBean != null && !DateTextUtil.isEmpty(activity.codeBean.isoCountryName)) {
				iso = activity.codeBean.isoCountryName;
			}
			Jucore.getInstance().getBriveToInst().GetVirtualProductList(cookie, tag, 2, 100, iso, "com.cysano.sentry", "");
		} catch (Exception e) {
			Logger.error("PrivateMultiCountryPackageDetailsActivity", "loadPackageDetails: " + e.getMessage());
		}
	}

	/** The buy button: the pending notice, or the choices confirm / details / cancel. */
	public static void onButtonClicked(PrivateMultiCountryPackageDetailsActivity activity) {
		if (ClickGuard.isFastDoubleClick()) {
			return;
		}
		if (activity.codeBean != null && TelviVexTableOperation.hasTradeNo(
				String.valueOf(AppState.getInstance().getUserId()), activity.codeBean.phoneNumber)) {
			new AlertDialog.Builder(activity).setTitle(R.string.pn_pending_trans_title)
					.setItems(new String[]{activity.getString(R.string.ok)}, new PackageDetailsDialogListener(activity))
					.show();
			return;
		}
		new AlertDialog.Builder(activity).setTitle(activity.title)
				.setItems(new String[]{activity.getString(R.string.secretary_purchase_now),
						activity.getString(R.string.screens_package_details), activity.getString(R.string.cancel)},
						new PackageDetailsOptionListener(activity)).show();
	}

	public static void onDetailsClicked(PrivateMultiCountryPackageDetailsActivity activity) {
		showPackageDetails(activity);
	}

	public static void confirmPackagePurchase(PrivateMultiCountryPackageDetailsActivity activity) {
		activity.pay(activity.payMethod);
	}

	public static void showPackageDetails(PrivateMultiCountryPackageDetailsActivity activity) {
		if (activity.isFinishing()) {
			return;
		}
		CustomDialog dialog = new CustomDialog(activity);
		dialog.setTitle2(activity.title);
		dialog.showMessage(activity.getString(R.string.screens_minutes_value, activity.telTime) + "\n"
				+ activity.getString(R.string.screens_texts_value, activity.smsCount) + "\n"
				+ activity.getString(R.string.screens_days_value, activity.validDays));
		dialog.showSingleButton(R.string.ok, null);
		dialog.show();
	}

	public static void selectPackageOption0(PrivateMultiCountryPackageDetailsActivity activity) {
		activity.selectMethod(METHOD_CARD);
	}

	public static void selectPackageOption1(PrivateMultiCountryPackageDetailsActivity activity) {
		activity.selectMethod(METHOD_PAYPAL);
	}

	public static void selectPackageOption2(PrivateMultiCountryPackageDetailsActivity activity) {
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
		telTime = intent.getStringExtra("tel_time");
		smsCount = intent.getStringExtra("sms_count");
		validDays = intent.getStringExtra("valid");
		creditCardDiscount = (CouponItem) intent.getSerializableExtra("CreditCardDiscount");

		((TextView) findViewById(R.id.tv_title)).setText(title);
		((TextView) findViewById(R.id.tv_phone)).setText(codeBean != null ? codeBean.getFormattedNumber() : "");
		priceView = (TextView) findViewById(R.id.tv_price);
		showPrice();
		((TextView) findViewById(R.id.tv_minutes)).setText(getString(R.string.screens_minutes_value, telTime));
		((TextView) findViewById(R.id.tv_texts)).setText(getString(R.string.screens_texts_value, smsCount));
		((TextView) findViewById(R.id.tv_expiration)).setText(getString(R.string.screens_days_value, validDays));

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_buy).setOnClickListener(new PackageDetailsButtonListener(this));
		findViewById(R.id.tv_details).setOnClickListener(new PackageDetailsClickListener(this));
		String[] methods = getResources().getStringArray(R.array.private_paymethod_choose);
		int[] ids = {R.id.pay_method_card, R.id.pay_method_paypal, R.id.pay_method_store};
		for (int i = 0; i < ids.length; i++) {
			optionViews[i] = (CheckedTextView) findViewById(ids[i]);
			optionViews[i].setText(i < 2 ? methods[i] : getString(R.string.screens_pay_in_store));
			optionViews[i].setOnClickListener(new PackageOptionClickListener(this, i));
		}
		selectMethod(payMethod);
		registerReceiverSafely(detailsReceiver, new IntentFilter("ws.cysano.im.model.constant.GET_VIRTUAL_PRODUCTLIST"));
		if (AppState.getInstance().isBusy) {
			loadPackageDetails(this, 0L, DETAILS_TAG);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		handler.postDelayed(new AlipayCheckTask(this), 500L);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		unregisterReceiverSafely(detailsReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}

	public final void showPrice() {
		if (!DateTextUtil.isEmpty(price)) {
			priceView.setText(getString(R.string.private_pay_money_show, price));
		}
	}

	public final void selectMethod(int method) {
		payMethod = method;
		for (int i = 0; i < optionViews.length; i++) {
			optionViews[i].setChecked(i == method);
		}
	}

	public final void pay(int method) {
		if (!AppState.getInstance().isBusy) {
			showNetworkError();
			return;
		}
		if (DateTextUtil.isEmpty(planId) || DateTextUtil.isEmpty(price) || codeBean == null) {
			return;
		}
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
		intent.putExtra("multi_country_number_tag", true);
		intent.putExtra("price", Jucore.getInstance().getClientInstance().GetBuildType() == 1
				? ActivityContextHolder.defaultPrice : price);
		startActivityForResult(intent, REQUEST_PAY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		paymentPending = true;
		if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
			Intent result = data != null ? data : new Intent();
			result.putExtra("go_to", 1);
			setResult(RESULT_OK, result);
			finish();
		}
	}

	/** The answer to the details request: the package's price in the number's country. */
	private class DetailsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (detailsLoaded || intent.getIntExtra("command_tag", -1) != detailsTag
					|| intent.getIntExtra("errCode", -1) != 0) {
				return;
			}
			detailsLoaded = true;
			ArrayList<VirtualProductBean> products = intent.getParcelableArrayListExtra("product_list");
			if (products == null || codeBean == null) {
				return;
			}
			for (VirtualProduct product : products) {
				if (product.productId == null || !product.productId.equals(planId)) {
					continue;
				}
				int index = -1;
				for (int i = 0; product.countryCodeScope != null && i < product.countryCodeScope.length; i++) {
					if (product.countryCodeScope[i] == codeBean.countryCode) {
						index = i;
						break;
					}
				}
				if (product.price > 0) {
					price = TelviVexUtils.formatMoneyAmount(product.price);
					showPrice();
				}
				if (index >= 0 && product.minutesArrays != null && product.textsArrays != null) {
					telTime = String.valueOf(product.minutesArrays[index]);
					smsCount = String.valueOf(product.textsArrays[index]);
					((TextView) findViewById(R.id.tv_minutes)).setText(getString(R.string.screens_minutes_value, telTime));
					((TextView) findViewById(R.id.tv_texts)).setText(getString(R.string.screens_texts_value, smsCount));
				}
				break;
			}
		}
	}
}
