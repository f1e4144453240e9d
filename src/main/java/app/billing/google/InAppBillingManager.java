package app.billing.google;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.alipay.codec.ProductCatalog;
import app.core.AppState;
import app.core.purchase.PurchaseRecord;
import app.telvivex.db.PurchaseTable;
import app.util.DateTextUtil;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;

/**
 * Finishes, away from the pay screen, a Google Play purchase whose order was created (status 13)
 * but whose result never came back: it asks the store for the purchase, saves and verifies it
 * (REST command 25, answered through handleSetupResult), then consumes it and has it delivered
 * (command 26). One purchase at a time: ready is true while one is in hand.
 */
public class InAppBillingManager implements BillingHelper.OnSetupFinishedListener,
		BillingHelper.QueryInventoryFinishedListener, BillingHelper.OnConsumeFinishedListener {

	private static final String TAG = "InAppBillingManager";

	private static final InAppBillingManager INSTANCE = new InAppBillingManager();

	/** True while a purchase is being finished. */
	public boolean ready;

	private PurchaseRecord record;

	private Purchase purchase;

	private BillingHelper helper;

	public static InAppBillingManager getInstance() {
		return INSTANCE;
	}

	/** Takes the stored purchase record to finish. */
	public void begin(PurchaseRecord record) {
		this.record = record;
		this.purchase = null;
		this.ready = true;
	}

	public void startSetup() {
		if (record == null) {
			finish();
			return;
		}
		Context context = AppState.getInstance().getContext();
		helper = new BillingHelper(context, publicKey(context.getPackageName()));
		try {
			helper.startSetup(this);
		} catch (Exception e) {
			Logger.info(TAG, "setup failed: " + e.getMessage());
			finish();
		}
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		if (helper == null || record == null) {
			return;
		}
		if (!result.isSuccess()) {
			Logger.info(TAG, "setup failed: " + result);
			finish();
			return;
		}
		List<String> skus = new ArrayList<>();
		skus.add(record.productId.toLowerCase());
		helper.queryInventoryAsync(skus, this);
	}

	@Override
	public void onInventoryQueried(BillingResult result, PurchaseStore inventory) {
		if (helper == null || record == null) {
			return;
		}
		Purchase found = result.isSuccess() ? inventory.getPurchase(record.productId.toLowerCase()) : null;
		if (found == null || !record.payId.equals(found.getPayId())) {
			Logger.info(TAG, "no purchase for " + record.payId + ": " + result);
			finish();
			return;
		}
		purchase = found;
		Context context = AppState.getInstance().getContext();
		IClientInstance client = Jucore.getInstance().getClientInstance();
		String params = AndroidPayUrlParams.buildVerifyParams("" + AppState.getInstance().getAccount().userId, found, client);
		PurchaseTable.insertAndroidPayPurchase(found.getPayId(), found.getReceiptJson(), found.getSignature(), 96125487,
				record.productId, record.friendId, params, context);
		AppState.getInstance().lastName = found.getPayId();
		AppState.getInstance().lastTag = record.productId;
		AppState.getInstance().isWaiting = true;
		client.CommonRestCall(new ProductCatalog().getProductType(record.productId), 25, params,
				"/billing/gpiab/verifyPurchaseData", 0);
	}

	/**
	 * The server's answer to the verification: when it accepted this purchase (its payload is
	 * ours), the purchase is consumed; otherwise the attempt ends.
	 */
	public void handleSetupResult(boolean success, String payload) {
		if (helper == null || purchase == null) {
			finish();
			return;
		}
		if (!success || DateTextUtil.isEmpty(payload) || !payload.equals(purchase.getPayId())) {
			Logger.info(TAG, "verify failed, payload = " + payload);
			finish();
			return;
		}
		helper.consumeAsync(purchase, this);
	}

	@Override
	public void onConsumeFinished(Purchase consumed, BillingResult result) {
		if (result.isSuccess() && record != null) {
			IClientInstance client = Jucore.getInstance().getClientInstance();
			AppState.getInstance().lastName = consumed.getPayId();
			AppState.getInstance().lastTag = record.productId;
			AppState.getInstance().isDone = true;
			String params = AndroidPayUrlParams.buildDeliverParams("" + AppState.getInstance().getAccount().userId, consumed, client);
			client.CommonRestCall(new ProductCatalog().getProductType(record.productId), 26, params,
					"/billing/gpiab/deliver", 0);
		} else {
			Logger.info(TAG, "consume failed: " + result);
		}
		finish();
	}

	private void finish() {
		if (helper != null) {
			helper.dispose();
			helper = null;
		}
		record = null;
		purchase = null;
		ready = false;
	}

	/** The store's public key of the app's package, as the pay screen picks it. */
	private static String publicKey(String packageName) {
		String[][] keys = {
				{"ws.cysano.privatecall", "PLACEHOLDER_PRIVATECALL_IAP_PUBLIC_KEY"},
				{"ws.cysano.im", "PLACEHOLDER_IM_IAP_PUBLIC_KEY"},
				{"ws.cysano.cmn", "PLACEHOLDER_CMN_IAP_PUBLIC_KEY"},
				{"ws.cysano.test", "PLACEHOLDER_TEST_IAP_PUBLIC_KEY"},
				{"ws.cysano.sentry", "PLACEHOLDER_SENTRY_IAP_PUBLIC_KEY"},
				{"ws.cysano.safetex", "PLACEHOLDER_SAFETEX_IAP_PUBLIC_KEY"}};
		for (String[] key : keys) {
			if (packageName.startsWith(key[0])) {
				return key[1];
			}
		}
		return "";
	}
}
