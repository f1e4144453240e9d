package ws.cysano.im.ui.telvivex;

import android.app.AlertDialog;
import android.view.View;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.ui.AlipayCheckTask;
import app.telvivex.ui.PackageDetailsButtonListener;
import app.telvivex.ui.PackageDetailsClickListener;
import app.telvivex.ui.PackageDetailsDialogListener;
import app.telvivex.ui.PackageDetailsOptionListener;
import app.telvivex.ui.PackageOptionClickListener;
import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;

import ws.cysano.sentry.R;

/**
 * The multi-country package PrivateMultiCountrySelectPackageActivity picked, bought as on
 * PrivatePackageDetailsActivity (card preselected); its price, minutes and texts are those the
 * core gives for the number's country. The buy button offers confirm / details / cancel.
 */
public class PrivateMultiCountryPackageDetailsActivity extends PrivatePackageDetailsActivity implements View.OnClickListener {

	/** Leaves the package without buying it. */
	public static void cancelPackageOperation(PrivateMultiCountryPackageDetailsActivity activity) {
		activity.dismissLoadingDialog();
		activity.setResult(RESULT_CANCELED);
		activity.finish();
	}

	public static boolean isPaymentPending(PrivateMultiCountryPackageDetailsActivity activity) {
		return activity.checkPending;
	}

	public static void setPaymentPending(PrivateMultiCountryPackageDetailsActivity activity, boolean pending) {
		activity.checkPending = pending;
	}

	public static void showAlipayNotInstalledDialog(PrivateMultiCountryPackageDetailsActivity activity) {
		showInstallAlipayHint(activity);
	}

	public static boolean isPackageDetailsLoaded(PrivateMultiCountryPackageDetailsActivity activity) {
		return activity.priceRequested;
	}

	/** Asks the core for the package in the number's country (GetVirtualProductList, cookie, tag). */
	public static void loadPackageDetails(PrivateMultiCountryPackageDetailsActivity activity, long cookie, int tag) {
		startPayment(activity, cookie, tag);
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
		dialog.setTitleText(activity.title);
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
	public void bindListeners() {
		multiCountry = true;
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_buy).setOnClickListener(new PackageDetailsButtonListener(this));
		findViewById(R.id.tv_details).setOnClickListener(new PackageDetailsClickListener(this));
		for (int i = 0; i < methodViews.length; i++) {
			methodViews[i].setOnClickListener(new PackageOptionClickListener(this, i));
		}
		selectMethod(METHOD_CARD);
	}

	@Override
	public Runnable newCheckTask() {
		return new AlipayCheckTask(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}
}
