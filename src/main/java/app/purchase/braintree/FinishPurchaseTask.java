/*
 * Closes the purchase screen after a payment by dismissing the success dialog, picking the result
 * to hand back and then always finishing the activity. The result depends on the stored payment
 * state and, for state 13, on the screen the purchase came from. States 14 and 21 return an empty
 * OK result, while 15 and 16 return the order error code and chat group. Any other state finishes
 * without setting a result.
 */
package app.purchase.braintree;

import android.app.Activity;
import android.content.Intent;

import app.util.StringUtil;

import ws.cysano.im.ui.telvivex.PrivatePackageDetailsActivity;
import ws.cysano.im.ui.purchase.BrainTreePurchaseActivity;

public class FinishPurchaseTask implements Runnable {
	public final BrainTreePurchaseActivity activity;
	
	public FinishPurchaseTask(BrainTreePurchaseActivity activity) {
		this.activity = activity;
	}

    @Override
    public void run() {
        BrainTreePurchaseActivity.invokeDismissPaySuccessDialog(activity);

        if (BrainTreePurchaseActivity.getPaymentState(activity) == 13) {
            // Under state 13 only these two sources are handled; from any other source no result
            // is set.
            if (BrainTreePurchaseActivity.getFromSource(activity).equals("PrivatePackageDetailsActivity")) {
                // With a phone type, the interim step opens with the code bean's number and the
                // coupon code, and no result is set here. Without one, the caller gets go_to 1,
                // is_braintree and the month value.
                if (!StringUtil.isEmpty(BrainTreePurchaseActivity.getPhoneType(activity))) {
                    BrainTreePurchaseActivity.invokeOpenPrivateInterim(activity, BrainTreePurchaseActivity.getPhoneType(activity), BrainTreePurchaseActivity.getCodeBean(activity).phoneNumber, BrainTreePurchaseActivity.getCouponCode(activity));
                } else {
                    Intent intent = new Intent(activity,
                            PrivatePackageDetailsActivity.class);
                    intent.putExtra("go_to", 1);
                    intent.putExtra("is_braintree", true);
                    // PurchaseResultReceiver sets this to 0, or to 2 when orderNumberErrCode is
                    // nonzero, but only when errCode was 0.
                    intent.putExtra("orderStatus", BrainTreePurchaseActivity.getQuantityMonths(activity));
                    activity.setResult(Activity.RESULT_OK, intent);
                }
            } else if (BrainTreePurchaseActivity.getFromSource(activity).equals(
                    "PrivateRenewActivity")) {
                Intent intent = new Intent();
                intent.putExtra("is_braintree", true);
                intent.putExtra("command_tag", 5);
                intent.putExtra("needToFinish", true);
                activity.setResult(Activity.RESULT_OK, intent);
            }
        } else if (BrainTreePurchaseActivity.getPaymentState(activity) == 14) {
            Intent intent = new Intent();
            activity.setResult(Activity.RESULT_OK, intent);
        } else if (BrainTreePurchaseActivity.getPaymentState(activity) == 15) {
            Intent intent = new Intent();
            intent.putExtra("orderNumberErrCode", BrainTreePurchaseActivity.getErrorCode(activity));
            intent.putExtra("get_chatgroup",
                    BrainTreePurchaseActivity.getChatGroup(activity));
            activity.setResult(Activity.RESULT_OK, intent);
        } else if (BrainTreePurchaseActivity.getPaymentState(activity) == 16) {
            Intent intent = new Intent();
            intent.putExtra("orderNumberErrCode", BrainTreePurchaseActivity.getErrorCode(activity));
            intent.putExtra("get_chatgroup",
                    BrainTreePurchaseActivity.getChatGroup(activity));
            activity.setResult(Activity.RESULT_OK, intent);
        } else if (BrainTreePurchaseActivity.getPaymentState(activity) == 21){
            Intent intent = new Intent();
            activity.setResult(Activity.RESULT_OK, intent);
        }
        activity.finish();
    }
	
}
