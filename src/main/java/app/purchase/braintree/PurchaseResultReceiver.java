/*
 * Handles the broadcast carrying a credit card payment result and writes the outcome into the
 * purchase activity's state. Only the WAIT_CREDITCARD action is acted on. The pending time-out
 * task is cancelled, command_tag becomes the payment state, and errCode chooses between the
 * success path, which varies by state, and the failure dialog. Afterwards the progress dialog
 * closes and, on success, the success dialog shows and the activity's uiRunnable is posted a
 * second later. FinishPurchaseTask reads the error code, phone type, month count and chat group
 * stored here.
 */
package app.purchase.braintree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import app.alipay.codec.ProductCatalog;
import app.telvivex.db.PurchaseTable;
import chat.gift.GiftMessageSender;
import app.chat.secretary.ui.SecretaryReminder;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.Logger;

import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.ui.purchase.BrainTreePurchaseActivity;

public class PurchaseResultReceiver extends BroadcastReceiver {
	public final BrainTreePurchaseActivity activity;
	
	public PurchaseResultReceiver(BrainTreePurchaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("ws.cysano.im.model.constant.WAIT_CREDITCARD".equals(intent
				.getAction())) {
			// The result has arrived, so the time-out task is cancelled and cleared; an exception
			// while cancelling is only logged.
			if (BrainTreePurchaseActivity.getTimeoutTask(activity) != null) {
				try {
					BrainTreePurchaseActivity.getTimeoutTask(activity).cancel();
					BrainTreePurchaseActivity.setTimeoutTask(activity, null);
				} catch (Exception e) {
					Logger.info("BrainTreePurchaseActivity", "task cancell:"
							+ e.toString());
				}
			}
			// A missing extra reads as -1, which is one of the codes that show the failure dialog.
			int errorCode = intent.getIntExtra("errCode", -1);
			int cmdCookie = intent.getIntExtra("cmdCookie", -1);
			
			// The stored tag chooses the success branch below (13, 15 or 16) and the result that
			// FinishPurchaseTask returns.
			BrainTreePurchaseActivity.setPaymentState(activity, intent.getIntExtra("command_tag", -1));
			Logger.info("BrainTreePurchaseActivity", "receive errorCode:"
					+ errorCode + ", cmdCookie" + cmdCookie + ", commandTag"
					+ BrainTreePurchaseActivity.getPaymentState(activity));
			AppState.getInstance().isRefreshing = false;
			AppState.getInstance().isLinked = false;
			
			switch (errorCode) {
				// Codes 0 and 7 both take the success path, but under state 13 only 0 resets the
				// month count, so a 7 keeps the earlier value.
				case 0:
				case 7:
					BrainTreePurchaseActivity.setCouponCode(activity, intent.getStringExtra("productId"));
					if (BrainTreePurchaseActivity.getPaymentState(activity) == 13) {
						// A renewal cancels the pending order and refreshes the balance instead of
						// building a plan and saving the phone.
						if(BrainTreePurchaseActivity.getIsRenew(activity)){
							BrainTreePurchaseActivity.invokeCancelPendingOrder(activity);
							// The renewed plan's figures come from the server (tag 3, which the number manager reloads on).
							BrainTreePurchaseActivity.invokeQueryBalance(activity);
						}else{
							BrainTreePurchaseActivity.setErrorCode(activity, intent.getIntExtra("orderNumberErrCode", -1));
							BrainTreePurchaseActivity.setPhoneType(activity, intent.getStringExtra("coupon"));
							// The month count is 0 when orderNumberErrCode is 0 and 2 otherwise;
							// for example, orderNumberErrCode 34 gives 2.
							if (errorCode == 0) {
								BrainTreePurchaseActivity.setQuantityMonths(activity, 0);
								if(BrainTreePurchaseActivity.getErrorCode(activity) != 0){
									BrainTreePurchaseActivity.setQuantityMonths(activity, 2);
								}
							}

							// The plan is built from the intent extras when the multi-country flag
							// is set and from resources otherwise, and it is built before the
							// phone bean is saved.
							if (BrainTreePurchaseActivity.getMultiCountryTag(activity)) {
								BrainTreePurchaseActivity.invokeBuildCallPlanFromIntent(activity);
							} else {
								BrainTreePurchaseActivity.invokeBuildCallPlanFromResources(activity);
							}
							BrainTreePurchaseActivity.invokeSavePhoneBean(activity);
						}
					} else if (BrainTreePurchaseActivity.getPaymentState(activity) == 15) {// chooseGift
						ProductCatalog productCatalog = new ProductCatalog();
						BrainTreePurchaseActivity.setErrorCode(activity, intent.getIntExtra("orderNumberErrCode", -1));
						Logger.info("BrainTreePurchaseActivity","Brain tree purchase receiver(chooseGift): orderNumberErrCode:"
								+ BrainTreePurchaseActivity.getErrorCode(activity) + ", receiverUserId:"
								+ BrainTreePurchaseActivity.getReceiverUserId(activity) + ", productId:"
								+ BrainTreePurchaseActivity.getCouponCode(activity));

						// orderNumberErrCode 0 records the purchase, sends the gift message and a
						// success notice, and keeps the gift message's chat group for the result.
						// Code 34 sends a failure notice after possible balance and premium
						// refreshes, and other codes do neither. The receiver id must parse as a
						// long.
						if (BrainTreePurchaseActivity.getErrorCode(activity) == 0) {
							PurchaseTable.insertBraintreePurchase(0,
									BrainTreePurchaseActivity.getCouponCode(activity),
									BrainTreePurchaseActivity.getReceiverUserId(activity), context);

							BrainTreePurchaseActivity.setChatGroup(activity, GiftMessageSender
											.sendGiftMessage(Long
													.parseLong(BrainTreePurchaseActivity
															.getReceiverUserId(activity)),
													new ProductCatalog()
															.getPlanIndex(BrainTreePurchaseActivity
																	.getCouponCode(activity)),
													context));
							SecretaryReminder
									.sendGiftResultNotice(
											new ProductCatalog()
													.getPlanName(
															context,
															BrainTreePurchaseActivity.getCouponCode(activity)),
											Long.parseLong(BrainTreePurchaseActivity.getReceiverUserId(activity)), true,
											context);
						} else if (BrainTreePurchaseActivity.getErrorCode(activity) == 34) {
							// Only calling-plan products refresh the balance. Premium products are
							// tracked, and the friend purchase queried, only when no premium
							// feature is held yet.
							if (productCatalog.isCallingPlan(BrainTreePurchaseActivity.getCouponCode(activity))) {
								BrainTreePurchaseActivity.invokeQueryBalance(activity);
							}
							
							if (productCatalog
									.isPremiumFeaturesExt(BrainTreePurchaseActivity.getCouponCode(activity))
									&& !PremiumFeatureTypes.hasAnyPremiumFeature()) {
								productCatalog.trackPurchase(
										context, BrainTreePurchaseActivity.getCouponCode(activity));
								activity.queryFriendPurchase();
							}
							SecretaryReminder
									.sendGiftResultNotice(
											new ProductCatalog()
													.getPlanName(
															context,
															BrainTreePurchaseActivity.getCouponCode(activity)),
											Long.parseLong(BrainTreePurchaseActivity.getReceiverUserId(activity)), false,
											context);
						}
						// This guarantees a non-null chat group for the result extra even when no
						// gift message was sent.
						if(BrainTreePurchaseActivity.getChatGroup(activity) == null){
							BrainTreePurchaseActivity.setChatGroup(activity, new ChatGroup());
						}
					} else if (BrainTreePurchaseActivity.getPaymentState(activity) == 16) {// advencedToFriend
						// This matches the gift branch except that a 34 never refreshes the
						// balance.
						ProductCatalog productCatalog = new ProductCatalog();
						BrainTreePurchaseActivity.setErrorCode(activity, intent.getIntExtra("orderNumberErrCode", -1));
						Logger.info("BrainTreePurchaseActivity","Brain tree purchase receiver(advencedToFriend): orderNumberErrCode:"
								+ BrainTreePurchaseActivity.getErrorCode(activity)
								+ ", receiverUserId:"
								+ BrainTreePurchaseActivity.getReceiverUserId(activity)
								+ ", productId:"
								+ BrainTreePurchaseActivity.getCouponCode(activity));
						if (BrainTreePurchaseActivity.getErrorCode(activity) == 0) {
							PurchaseTable.insertBraintreePurchase(0,
									BrainTreePurchaseActivity.getCouponCode(activity),
									BrainTreePurchaseActivity.getReceiverUserId(activity), context);

							BrainTreePurchaseActivity.setChatGroup(activity, GiftMessageSender
									.sendGiftMessage(Long
											.parseLong(BrainTreePurchaseActivity
													.getReceiverUserId(activity)),
											new ProductCatalog()
													.getPlanIndex(BrainTreePurchaseActivity
															.getCouponCode(activity)),
											context));
							SecretaryReminder
									.sendGiftResultNotice(
											new ProductCatalog()
													.getPlanName(
															context,
															BrainTreePurchaseActivity.getCouponCode(activity)),
											Long.parseLong(BrainTreePurchaseActivity.getReceiverUserId(activity)), true, context);

						} else if (BrainTreePurchaseActivity.getErrorCode(activity) == 34) {
							if (productCatalog.isPremiumFeaturesExt(BrainTreePurchaseActivity.getCouponCode(activity))
									&& !PremiumFeatureTypes.hasAnyPremiumFeature()) {
								productCatalog.trackPurchase(context, BrainTreePurchaseActivity.getCouponCode(activity));
								activity.queryFriendPurchase();
							}
							SecretaryReminder
									.sendGiftResultNotice(
											new ProductCatalog()
													.getPlanName(
															context,
															BrainTreePurchaseActivity.getCouponCode(activity)),
											Long.parseLong(BrainTreePurchaseActivity.getReceiverUserId(activity)), false, context);
						}
						if(BrainTreePurchaseActivity.getChatGroup(activity) == null){
							BrainTreePurchaseActivity.setChatGroup(activity, new ChatGroup());
						}
					} else {
						BrainTreePurchaseActivity.getPaymentState(activity);
					}
					break;
				// The listed failure codes show the failure dialog with the code; any other code
				// shows nothing.
				case -1:
				case 1:
				case 3:
				case 60:
				case 61:
				case 63:
				case 64:
				case 9001:
				case 9002:
					BrainTreePurchaseActivity.invokeShowPayFailDialog(activity, errorCode);
					break;

			}
			
			// The progress dialog is closed for every code, success or not.
			BrainTreePurchaseActivity.invokeDismissProgressDialog(activity);
			
			if (errorCode == 0 || errorCode == 7) {
				// If the activity is finishing, no success dialog is shown and noError is false.
				// Otherwise the dialog shows and uiRunnable runs after 1000 ms.
				if(activity.isFinishing()){
					BrainTreePurchaseActivity.setNoError(activity, false);
				}else{
					BrainTreePurchaseActivity.setNoError(activity, true);
					BrainTreePurchaseActivity.invokeShowPaySuccessDialog(activity);
					activity.uiHandler.postDelayed(activity.uiRunnable, 1 * 1000);
				}
			} else {
				BrainTreePurchaseActivity.setNoError(activity, false);
			}

		}
	}

}
