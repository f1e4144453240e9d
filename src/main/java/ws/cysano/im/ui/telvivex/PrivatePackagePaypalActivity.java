package ws.cysano.im.ui.telvivex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import app.alipay.codec.ProductCatalog;
import app.core.AppState;
import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.sentry.R;

/**
 * Pays a package with PayPal: the "planId", "price" and "packageName" extras, for the purchase kind
 * in "tag" (15 a gift to "receiver_user_id", 21 cloud storage, 5 a renewal), with the
 * "orderAction" its starter built. The payment is reported to the core, whose answer (WAIT_ALIPAY
 * with the same command tag) decides: paid returns RESULT_OK, anything else leaves the screen
 * open with the failure shown.
 */
public class PrivatePackagePaypalActivity extends BasePrivateActivity implements View.OnClickListener {
	public String planId;
	public String price;
	public String packageName;
	public String receiverUserId;
	public String orderAction;
	public int tag;
	public boolean paying;
	public BroadcastReceiver payReceiver = new PaypalResultReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_package_paypal);
		Intent intent = getIntent();
		planId = intent.getStringExtra("planId");
		price = intent.getStringExtra("price");
		packageName = intent.getStringExtra("packageName");
		receiverUserId = intent.getStringExtra("receiver_user_id");
		orderAction = intent.getStringExtra("orderAction");
		tag = intent.getIntExtra("tag", 0);

		((TextView) findViewById(R.id.tv_package_name)).setText(packageName);
		((TextView) findViewById(R.id.tv_price)).setText(getString(R.string.private_pay_money_show, price));
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
		registerReceiverSafely(payReceiver, new IntentFilter("ws.cysano.im.model.constant.WAIT_ALIPAY"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiverSafely(payReceiver);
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
				pay();
				break;
			default:
				break;
		}
	}

	public final void pay() {
		if (DateTextUtil.isEmpty(planId) || DateTextUtil.isEmpty(price)) {
			return;
		}
		if (!AppState.getInstance().isBusy) {
			showNetworkError();
			return;
		}
		showLoadingDialog();
		paying = true;
		try {
			Jucore.getInstance().getClientInstance().NotifyPaypalPurchaseResult(new ProductCatalog().getProductType(planId),
					tag, String.valueOf(AppState.getInstance().getUserId()), 2, 1, buildPaypalInfo());
		} catch (Exception e) {
			Logger.error("PrivatePackagePaypalActivity", "pay: " + e.getMessage());
			paying = false;
			dismissLoadingDialog();
		}
	}

	/** What was bought, for whom and for which order, as the core records it with the payment. */
	public final String buildPaypalInfo() {
		JSONObject info = new JSONObject();
		try {
			info.put("productId", planId);
			info.put("price", price);
			info.put("packageName", packageName);
			info.put("receiverUserId", receiverUserId == null ? "" : receiverUserId);
			info.put("orderAction", orderAction == null ? "" : orderAction);
		} catch (JSONException e) {
			Logger.error("PrivatePackagePaypalActivity", "buildPaypalInfo: " + e.getMessage());
		}
		return info.toString();
	}

	public final void onPaymentAnswered(int errCode) {
		paying = false;
		dismissLoadingDialog();
		if (errCode == 0) {
			setResult(RESULT_OK, new Intent());
			finish();
			return;
		}
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.private_credit_card_pay_fail_title);
		dialog.showMessageResource(R.string.private_credit_card_pay_fail_content);
		dialog.showSingleButton(R.string.ok, null);
		dialog.show();
	}

	/** The core's answer to this screen's payment (same command tag, while one is going). */
	private class PaypalResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (paying && intent.getIntExtra("command_tag", -1) == tag) {
				onPaymentAnswered(intent.getIntExtra("errCode", -1));
			}
		}
	}
}
