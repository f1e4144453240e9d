/*
 * Finishes purchases that were stored locally but not yet reported. Each method reads the newest
 * matching stored record and forwards it to the Jucore client instance, along with a product type
 * from ProductCatalog. finishPurchase reports Alipay and PayPal records. resumeAndroidPayPurchase
 * acts on the status of the newest Android Pay record: it restarts the billing setup, asks the
 * server to verify the purchase data, or asks it to deliver the purchase. AppState flags
 * (isFailed, isWaiting, isDone) gate these calls, so repeated invocations do not resend a request
 * that is already flagged.
 */
package app.alipay.codec;

import android.content.Context;

import app.analytics.GaReporter;
import app.billing.google.AndroidPayUrlParams;
import app.billing.google.InAppBillingManager;
import app.billing.google.Purchase;
import app.core.AppState;
import app.core.purchase.PurchaseRecord;
import app.telvivex.db.PurchaseTable;
import app.util.DateTextUtil;
import app.util.Logger;

import org.json.JSONException;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.pay.AndroidPayMainActivity;

public class PurchaseHelper {
	public static void finishPurchase(Context context){
		final PurchaseRecord pr = PurchaseTable.getLatestPendingPurchase(context);
		// There is nothing to report without a pending record that names an account.
		if(pr == null || DateTextUtil.isEmpty(pr.account)){
			return;
		}
		
		// A record with an empty type is handled as PayPal. Types other than alipay and paypal
		// fall through without any call.
		if(DateTextUtil.isEmpty(pr.type)){
			pr.type = "paypal";
		}
		
		if(pr.type.equals("alipay")) {
			// Alipay records are reported only when both productId and tradeNo are present.
			if(!DateTextUtil.isEmpty(pr.productId) && !DateTextUtil.isEmpty(pr.tradeNo)) {
				Logger.info("PurchaseHelper", "checkToFinishPurchase: NotifyAlixpayPurchaseResult. productId:" + pr.productId + " tradeNo:" + pr.tradeNo);
				// The nine listed product IDs send 0 as the second argument and every other ID
				// sends 1. The fixed 9000 and the trade number are passed the same way in both
				// cases.
				if(pr.productId.equals("CM_AND_IAP_PREMIUM_FEATURES")	|| pr.productId.equals("CM_AND_IAP_NEW_PREMIUM_FEATURES")
						|| pr.productId.equals("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT")  || pr.productId.equals("CM_AND_IAP_PREMIUM_FEATURES_PART1") 
						|| pr.productId.equals("CM_AND_IAP_PREMIUM_FEATURES_PART2") || pr.productId.equals("ST_AND_IAP_BASIC_VAULT") 
						|| pr.productId.equals("ST_AND_IAP_STANDARD_VAULT") || pr.productId.equals("ST_AND_IAP_PREMIUM_VAULT") 
						|| pr.productId.equals("ST_AND_IAP_SUPER_VAULT")) {
					Jucore.getInstance().getClientInstance().NotifyAlixpayPurchaseResult(new ProductCatalog().getProductType(pr.productId), 0, pr.account, 9000, pr.tradeNo);
				} else {
					Jucore.getInstance().getClientInstance().NotifyAlixpayPurchaseResult(new ProductCatalog().getProductType(pr.productId), 1, pr.account, 9000, pr.tradeNo);
				}
			}
		} else if(pr.type.equals("paypal")) {
			// While AppState.isFailed is set, PayPal records stay pending and are not reported.
			if(AppState.getInstance().isFailed) {
				return;
			}
			// The record's path and product ID are copied into AppState lastPath and lastHost
			// before the notification call.
			AppState.getInstance().lastPath = pr.path;
			AppState.getInstance().lastHost = pr.productId;
			
			Logger.info("PurchaseHelper", "checkToFinishPurchase: NotifyPaypalPurchaseResult. productId:" + pr.productId);
			// Listed products send 0 with an empty string; any other product sends 3 with the
			// stored payPalInfo.
			if(pr.productId.equals("CM_AND_IAP_PREMIUM_FEATURES")	|| pr.productId.equals("CM_AND_IAP_NEW_PREMIUM_FEATURES")
					|| pr.productId.equals("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT")  || pr.productId.equals("CM_AND_IAP_PREMIUM_FEATURES_PART1") 
					|| pr.productId.equals("CM_AND_IAP_PREMIUM_FEATURES_PART2") || pr.productId.equals("ST_AND_IAP_BASIC_VAULT") 
					|| pr.productId.equals("ST_AND_IAP_STANDARD_VAULT") || pr.productId.equals("ST_AND_IAP_PREMIUM_VAULT") 
					|| pr.productId.equals("ST_AND_IAP_SUPER_VAULT")) {
				Jucore.getInstance().getClientInstance().NotifyPaypalPurchaseResult(new ProductCatalog().getProductType(pr.productId), 0, pr.account, 2, 0, "");
			} else {
				Jucore.getInstance().getClientInstance().NotifyPaypalPurchaseResult(new ProductCatalog().getProductType(pr.productId), 3, pr.account, 2, 0, pr.payPalInfo);
			}	
		}
	}


	public static void resumeAndroidPayPurchase(Context context){
		// Returns early while AndroidPayMainActivity is active, so this path does not run
		// alongside that screen.
		if(AndroidPayMainActivity.activityActive){
			Logger.info("checkUnfinishAndroidPayPurchase", "In android pay activity");
			return;
		}

		final PurchaseRecord pr = PurchaseTable.getLatestAndroidPayPurchase(context);
		// A record without a payId is ignored.
		if(pr == null || DateTextUtil.isEmpty(pr.payId)){
			return;
		}

		int status = pr.status;
		Logger.info("checkUnfinishAndroidPayPurchase", "*** start ! status = " + status + " payid = " + pr.payId);
		// Status 13 returns before the signature check, so it is handled even when the record has
		// no signature or purchase data.
		if(13 == status){
			//ex purchase
			InAppBillingManager billingManager = InAppBillingManager.getInstance();
			// When the manager is already ready, setup is not started again. Otherwise the record
			// is handed over with begin before startSetup.
			if(!billingManager.ready){
				billingManager.begin(pr);
				billingManager.startSetup();
				GaReporter.logEventIfNotNull(context, "Purchase", "Android_Pay_Ex_Buy", pr.payId, 0);
			}else{
				Logger.info("checkUnfinishAndroidPayPurchase", "ex android pay in process");
			}
			return;
		}

		// The remaining statuses need both the signature and the purchase data.
		if(DateTextUtil.isEmpty(pr.signature) || DateTextUtil.isEmpty(pr.purchaseData)) return;

		// Statuses other than 13, 96125487, 10 and 11 make no call.
		if(96125487 == status){
			// isWaiting is set just before the verify call and is not cleared here, so later
			// invocations skip this branch until something else resets it.
			if(AppState.getInstance().isWaiting){
				return;
			}

			Logger.info("checkUnfinishAndroidPayPurchase", "waiting check " + pr.purchaseData);
			AppState.getInstance().lastName = pr.payId;
			AppState.getInstance().lastTag = pr.productId;
			AppState.getInstance().isWaiting = true;
			// Sends the product type, code 25, the account and the verify path.
			Jucore.getInstance().getClientInstance().CommonRestCall(
				new ProductCatalog().getProductType(pr.productId),
				25,
				pr.account,
				"/billing/gpiab/verifyPurchaseData",
				0
			);
		}else if(10 == status || 11 == status){
			// isDone works like isWaiting: once set, later invocations skip the deliver call.
			if(AppState.getInstance().isDone) return;
			Logger.info("checkUnfinishAndroidPayPurchase", "purchase status = " + status + " " + pr.purchaseData);

			IClientInstance clientStub = Jucore.getInstance().getClientInstance();
			Purchase purchase = null;
			// A parse failure leaves purchase null and returns before isDone is set, so the next
			// invocation tries again.
			try {
				purchase = new Purchase("inapp", pr.purchaseData, pr.signature);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if(purchase == null){
				return;
			}

			AppState.getInstance().lastName = pr.payId;
			AppState.getInstance().lastTag = pr.productId;
			AppState.getInstance().isDone = true;

			// Deliver parameters are built from the account's user ID, the parsed purchase and the
			// client instance, then sent with code 26 to the deliver path.
			String params = AndroidPayUrlParams.buildDeliverParams("" + AppState.getInstance().getAccount().userId, purchase, clientStub);
			clientStub.CommonRestCall(
				new ProductCatalog().getProductType(pr.productId),
				26,
				params,
				"/billing/gpiab/deliver",
				0
			);
		}
	}
}
