package app.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * The app's side of Google Play in-app billing: setup, the account's purchases, a purchase flow
 * and consuming a purchase, each answered on the main thread through its listener. This build
 * has no Play Store to reach, so it answers as a store where nothing is paid: the account owns
 * nothing, a purchase flow ends cancelled by the user and a consume finds the item not owned.
 */
public class BillingHelper {

	private static final String TAG = "BillingHelper";

	/** The store's response codes used here. */
	public static final int RESPONSE_USER_CANCELED = 1;
	public static final int RESPONSE_ITEM_NOT_OWNED = 8;

	public interface InventoryListener {
		void onInventoryQueried(BillingResult result, PurchaseStore inventory);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(BillingResult result, Purchase info);
	}

	public interface ConsumeListener {
		void onConsumeFinished(Purchase info, BillingResult result);
	}

	public interface OnSetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface QueryInventoryFinishedListener extends InventoryListener {
	}

	public interface OnPurchaseFinishedListener extends PurchaseListener {
	}

	public interface OnConsumeFinishedListener extends ConsumeListener {
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String publicKey;
	private boolean debug;
	private boolean setUp;
	private boolean disposed;
	private int purchaseRequestCode = -1;
	private PurchaseListener purchaseListener;

	public BillingHelper(Context context, String publicKey) {
		this.publicKey = publicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	public void startSetup(final OnSetupFinishedListener listener) {
		setUp = !disposed;
		final BillingResult result = setUp ? new BillingResult(BillingResult.RESPONSE_OK, "Setup successful.")
				: new BillingResult(6, "Helper disposed.");
		log("setup: " + result);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onSetupFinished(result);
			}
		});
	}

	/** The account's purchases (and details of the skus): none. */
	public void queryInventoryAsync(List<String> skus, final InventoryListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onInventoryQueried(new BillingResult(BillingResult.RESPONSE_OK, "Inventory refresh successful."),
						new PurchaseStore());
			}
		});
	}

	/**
	 * Starts buying the sku; the answer comes through the listener when the activity hands its
	 * result to {@link #handleActivityResult}, or at once here: cancelled by the user.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
			String payload) {
		log("purchase " + sku + " (" + payload + ")");
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		finishPurchase();
	}

	/** Whether the activity result is the purchase flow's (which it then answers). */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != purchaseRequestCode) {
			return false;
		}
		finishPurchase();
		return true;
	}

	public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, new BillingResult(RESPONSE_ITEM_NOT_OWNED, "Item not owned."));
			}
		});
	}

	public void dispose() {
		disposed = true;
		setUp = false;
		purchaseListener = null;
		purchaseRequestCode = -1;
	}

	private void finishPurchase() {
		final PurchaseListener listener = purchaseListener;
		purchaseListener = null;
		purchaseRequestCode = -1;
		if (listener == null) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(new BillingResult(RESPONSE_USER_CANCELED, "User canceled."), null);
			}
		});
	}

	private void post(Runnable r) {
		if (!disposed) {
			handler.post(r);
		}
	}

	private void log(String message) {
		if (debug) {
			Log.d(TAG, message);
		}
	}
}
