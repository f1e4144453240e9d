package app.base.common.cloud;

import android.content.Context;

import app.aeskey.AccountHelper;

/**
 * A cloud storage plan bought: its product id becomes the account's plan (AccountHelper).
 */
public final class CloudPurchaseHelper {

	private CloudPurchaseHelper() {
	}

	public static void saveCloudProduct(Context context, String productId) {
		AccountHelper.saveAccountName(context, productId);
	}
}
