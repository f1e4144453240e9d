package app.base.common.cloud;

import android.content.Context;

import app.aeskey.AccountHelper;

/**
 * A cloud storage plan bought: its product id becomes the account's plan (AccountHelper), valid for
 * the days the plan screen offers it for (CloudPlanSubscribeActivity: "Valid for 365 days").
 */
public final class CloudPurchaseHelper {

	/** The days a plan bought is valid for. */
	public static final int PLAN_DAYS = 365;

	private CloudPurchaseHelper() {
	}

	public static void saveCloudProduct(Context context, String productId) {
		AccountHelper.saveAccountName(context, productId);
		AccountHelper.addPlanDays(context, PLAN_DAYS);
	}
}
