package app.dao;

import android.content.Context;

import app.aeskey.AccountHelper;

/** The account's vault plan. */
public class PurchaseInfo {

	/** The product id of the plan the account has (AccountHelper), "" when none. */
	public static String getPlanId(Context context) {
		String planId = AccountHelper.getProductId(context);
		return planId == null ? "" : planId;
	}
}
