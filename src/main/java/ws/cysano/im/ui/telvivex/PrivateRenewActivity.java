package ws.cysano.im.ui.telvivex;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.ui.RenewChoiceListener;
import app.telvivex.ui.RenewDialogListener;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import client.app.main.ui.phone.util.NumberHelper;

import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.sentry.R;

/**
 * Renews the calling plan of the number in the "phone_number" and "code_bean" extras: either the
 * plan it has (PrivateRenewDetailActivity) or another package (the select package screens, with
 * is_renew). A renewal that went through returns RESULT_OK, so the caller reloads its numbers.
 * While a payment of the number is still pending, only the pending notice is shown; a number
 * without a plan to renew (none, or the trial) goes straight to the packages.
 */
public class PrivateRenewActivity extends BasePrivateActivity implements View.OnClickListener {
	public static final int REQUEST_RENEW = 1;
	public String phoneNumber;
	public CodeBean codeBean;
	public Callplan callplan;
	public AlertDialog renewDialog;

	public static void selectRenewOption0(PrivateRenewActivity activity) {
		activity.renewCurrentPlan();
	}

	public static void selectRenewOption1(PrivateRenewActivity activity) {
		activity.choosePackage();
	}

	public static void dismissRenew(PrivateRenewActivity activity) {
		if (activity.renewDialog != null && activity.renewDialog.isShowing()) {
			activity.renewDialog.dismiss();
		}
		activity.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_renew);
		phoneNumber = getIntent().getStringExtra("phone_number");
		codeBean = getIntent().getParcelableExtra("code_bean");
		callplan = TelviVexTableOperation.queryCallPlan(String.valueOf(AppState.getInstance().getUserId()),
				phoneNumber);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_renew).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_phone)).setText(codeBean != null ? codeBean.getFormattedNumber() : phoneNumber);
		((TextView) findViewById(R.id.tv_package_name)).setText(callplan != null && !DateTextUtil.isEmpty(callplan.planName)
				? callplan.planName : getString(R.string.screens_renew_no_plan));
		showRenewChoices();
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
			case R.id.btn_renew:
				showRenewChoices();
				break;
			default:
				break;
		}
	}

	/**
	 * A pending payment of the number shows only the pending notice (its one item closes the
	 * screen); otherwise the choices: this plan, another package, cancel.
	 */
	public final void showRenewChoices() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (TelviVexTableOperation.hasTradeNo(String.valueOf(AppState.getInstance().getUserId()), phoneNumber)) {
			builder.setTitle(R.string.pn_pending_trans_title);
			builder.setItems(new String[]{getString(R.string.ok)}, new RenewDialogListener(this));
		} else if (!hasPlan()) {
			// Without a plan to renew, another package is the only choice.
			choosePackage();
			return;
		} else {
			builder.setTitle(R.string.private_renew);
			builder.setItems(new String[]{getString(R.string.screens_renew_this_plan),
					getString(R.string.screens_renew_other_plan), getString(R.string.cancel)},
					new RenewChoiceListener(this));
		}
		renewDialog = builder.show();
	}

	/**
	 * A plan on sale to renew. The trial is not (TelviVexUtils.openPackageOrRenew sends a trial's
	 * number to the packages), so it renews only as another package.
	 */
	public final boolean hasPlan() {
		return callplan != null && !DateTextUtil.isEmpty(callplan.productId)
				&& !"Trial calling plan".equals(callplan.planName);
	}

	public final void renewCurrentPlan() {
		Intent intent = new Intent(this, PrivateRenewDetailActivity.class);
		intent.putExtras(getIntent());
		intent.putExtra("is_renew", true);
		intent.putExtra("planId", callplan.productId);
		intent.putExtra("title", callplan.planName);
		// What the renewal sells (price,minutes,texts,days), not the plan's running totals.
		String[] sold = getString(packageTag(callplan.productId)).split(",");
		intent.putExtra("tel_time", sold[1]);
		intent.putExtra("sms_count", sold[2]);
		intent.putExtra("valid", sold[3]);
		intent.putExtra("multi_country_number_tag", codeBean != null && NumberHelper.isMultiCountry(codeBean.countryCode));
		startActivityForResult(intent, REQUEST_RENEW);
	}

	/** The package tag of a plan's product, as BrainTreePurchaseActivity picks it (the Small plan's otherwise). */
	private static int packageTag(String productId) {
		switch (productId) {
			case "CM_AND_IAP_CALLINGPLAN_01": return R.string.private_one_desc_package_old_tag;
			case "ST_AND_IAP_CALLINGPLAN_03": return R.string.private_three_desc_package_tag;
			case "ST_AND_IAP_CALLINGPLAN_06": return R.string.private_six_desc_package_old_tag;
			case "ST_AND_IAP_NEW_CALLINGPLAN_06": return R.string.private_six_desc_package_tag;
			case "ST_AND_IAP_CALLINGPLAN_11": return R.string.private_year_desc_package_tag;
			default: return R.string.private_one_desc_package_tag;
		}
	}

	public final void choosePackage() {
		Intent intent;
		if (codeBean != null && NumberHelper.isMultiCountry(codeBean.countryCode)) {
			intent = new Intent(this, PrivateMultiCountrySelectPackageActivity.class);
		} else {
			intent = new Intent(this, PrivateSelectPackageActivity.class);
		}
		intent.putExtras(getIntent());
		intent.putExtra("is_renew", true);
		if (callplan != null) {
			intent.putExtra("extra_private_number_renew_ex_planid", callplan.productId);
		}
		startActivityForResult(intent, REQUEST_RENEW);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A renewal done on the next screen is passed on; a cancel leaves the choices open again.
		if (requestCode == REQUEST_RENEW) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			} else if (!hasPlan()) {
				finish();
			} else if (!isFinishing()) {
				showRenewChoices();
			}
		}
	}

	@Override
	public void onDestroy() {
		if (renewDialog != null && renewDialog.isShowing()) {
			renewDialog.dismiss();
		}
		super.onDestroy();
	}
}
