/*
 * Broadcast receiver for the renew-detail screen that acts on payment, order and product-list
 * broadcasts only while the app-wide busy flag is set. It first records a credit-card discount if
 * one arrives, then branches on the action. A wait-for-Alipay broadcast just closes the loading
 * dialog; other actions are handled only for command tag 5 or 11. Results are written back through
 * the activity's static setters. Order outcomes either query the order again, finish the renew
 * flow, or finish the activity with RESULT_OK.
 */
package app.telvivex.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import app.core.AppState;
import app.model.store.CouponItem;
import app.util.DateTextUtil;
import app.util.Logger;
import app.util.TelviVexUtils;
import app.util.ToastUtil;
import ws.cysano.im.JucoreAdp.Types.DataStructs.VirtualProduct;
import ws.cysano.im.telvivex.bean.VirtualProductBean;
import ws.cysano.im.ui.telvivex.PrivateRenewDetailActivity;
import ws.cysano.sentry.R;

public class RenewDetailReceiver extends BroadcastReceiver {
    /**
     * Activity whose state this receiver reads and updates.
     */
    public final PrivateRenewDetailActivity activity;

    public RenewDetailReceiver(PrivateRenewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When AppState is not busy, every broadcast is dropped, discount updates included.
        if (!AppState.getInstance().isBusy) {
            return;
        }
        // This step does not return, so the same intent still goes through the action checks
        // below; a non-zero error code, or a missing one that defaults to -1, leaves the discount
        // untouched.
        if ("ws.cysano.im.model.constant.ACTION_CREDIT_CARD_DISCOUNT_MAX".equals(intent.getAction())) {
            final int errCode = intent.getIntExtra("errCode", -1);
            if (0 == errCode) {
                final CouponItem item = (CouponItem) intent.getSerializableExtra("CreditCardDiscount");
                PrivateRenewDetailActivity.setCreditCardDiscount(activity, item);
            }
        }
        final String action = intent.getAction();
        // Waiting for Alipay only ends the loading indicator.
        if ("ws.cysano.im.model.constant.WAIT_ALIPAY".equals(action)) {
            activity.dismissLoadingDialog();
            return;
        }
        // The tag defaults to 0 when absent, which skips every branch below.
        final int command_tag = intent.getIntExtra("command_tag", 0);
        if (command_tag == 5 || command_tag == 11) {
            if ("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS".equals(action)) {
                // If an order is being awaited the activity finishes first, but the details
                // request below still runs.
                if (PrivateRenewDetailActivity.isWaitingForOrder(activity)) {
                    activity.dismissLoadingDialog();
                    final Intent data = new Intent();
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
                // The arguments come from the tag: tag 5 passes true and 1, tag 11 passes false
                // and 2.
                PrivateRenewDetailActivity.requestPackageDetails(activity, (command_tag == 5), (command_tag == 5) ? 1 : 2,
                        PrivateRenewDetailActivity.isDiscountEnabled(activity));
                // Only tag 5 closes the screen after the request; tag 11 leaves it open unless it
                // was finished above.
                if (command_tag == 5) {
                    activity.dismissLoadingDialog();
                    final Intent data = new Intent();
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            } else if ("ws.cysano.im.model.constant.GET_ORDER_RESULT".equals(action)) {
                // Order results are handled only for tag 5; tag 11 does nothing here.
                if (command_tag == 5) {
                    Logger.info("PrivateRenewActivity", "EXTRA_PHONE_NUMBER2 : " + activity.getIntent().getStringExtra("phone_number")
                            + ", coupon : " + intent.getStringExtra("coupon"));
                    PrivateRenewDetailActivity.setCoupon(activity, intent.getStringExtra("coupon"));
                    PrivateRenewDetailActivity.setProductId(activity, intent.getStringExtra("productId"));
                    PrivateRenewDetailActivity.setPaymentId(activity, intent.getStringExtra("paymentId"));
                    PrivateRenewDetailActivity.setCallPlanId(activity, intent.getIntExtra("callPlanId", 0));
                    PrivateRenewDetailActivity.setOrderNo(activity, intent.getLongExtra("orderNO", -1L));

                    // With an order number present, the status becomes 2, the pending order is
                    // cleared and the order is queried again by its number; the result and status
                    // extras are then not read.
                    if (!DateTextUtil.isEmpty(PrivateRenewDetailActivity.getOrderNo(activity))) {
                        PrivateRenewDetailActivity.setOrderStatus(activity, 2);
                        PrivateRenewDetailActivity.clearPendingOrder(activity);
                        PrivateRenewDetailActivity.queryOrderResult(activity, String.valueOf(PrivateRenewDetailActivity.getOrderNo(activity)));
                        return;
                    }
                    Logger.info("PrivateRenewActivity", "test_errorCode2 : " + intent.getBooleanExtra("result", false));
                    // Status defaults to -1 when the extra is absent.
                    PrivateRenewDetailActivity.setOrderStatus(activity, intent.getIntExtra("orderStatus", -1));
                    // Status 5 marks the order completed and closes the loading dialog, whatever
                    // the result flag says.
                    if (PrivateRenewDetailActivity.getOrderStatus(activity) == 5) {
                        PrivateRenewDetailActivity.markOrderCompleted(activity);
                        activity.dismissLoadingDialog();
                    }
                    // On a true result, status 1 runs the success handler and sends a refresh,
                    // status 0 runs the pending handler, and any status finishes the renew flow; a
                    // false result only closes the loading dialog.
                    if (intent.getBooleanExtra("result", false)) {
                        PrivateRenewDetailActivity.markOrderCompleted(activity);
                        if (PrivateRenewDetailActivity.getOrderStatus(activity) == 1) {
                            PrivateRenewDetailActivity.onRenewSucceeded(activity);
                            final Intent refreshIntent = new Intent("ws.cysano.im.model.constant.REFRESH_PHONE_NUMBER");
                            // Limiting the broadcast to this app's package stops other apps from
                            // receiving it.
                            refreshIntent.setPackage(activity.getPackageName());
                            activity.sendBroadcast(refreshIntent);
                        } else if (PrivateRenewDetailActivity.getOrderStatus(activity) == 0) {
                            PrivateRenewDetailActivity.onRenewPending(activity);
                        }
                        PrivateRenewDetailActivity.finishRenewFlow(activity);
                    } else {
                        activity.dismissLoadingDialog();
                    }
                }
            } else if ("ws.cysano.im.model.constant.RETURN_FOR_PAYPAL".equals(action)) {
                // Handled only for tag 5, and only when the intent's phone number equals the one
                // this activity was started with.
                if (command_tag == 5
                        && activity.getIntent().getStringExtra("phone_number").equals(intent.getStringExtra("phone_number"))
                        ) {
                    PrivateRenewDetailActivity.requestPackageDetails(activity, true, 1, PrivateRenewDetailActivity.isDiscountEnabled(activity));
                    activity.dismissLoadingDialog();
                }
            } else if ("ws.cysano.im.model.constant.GET_VIRTUAL_PRODUCTLIST".equals(action)) {
                // The error code defaults to -1, which counts as a failure.
                final int errorCode = intent.getIntExtra("errCode", -1);
                // Only tag 11 reads the list; for tag 5 the loading dialog is still closed at the
                // end.
                if (command_tag == 11) {
                    if (errorCode == 0) {
                        Logger.info("PrivateRenewActivity", "get virtual product list errorCode:" + errorCode);
                        final ArrayList<VirtualProductBean> productList = intent.getParcelableArrayListExtra("product_list");
                        if (productList != null && productList.size() > 0) {
                            // Products are scanned in order. With the discount on, each product
                            // that has a minutes index for the selected phone's country overwrites
                            // the shown texts. The texts therefore end at the selected product or,
                            // if it never matches, at the last product with an index.
                            for (final VirtualProduct vp : productList) {
                                if (PrivateRenewDetailActivity.isDiscountEnabled(activity)) {
                                    final int index = PrivateRenewDetailActivity.findMinutesIndex(activity, PrivateRenewDetailActivity.getSelectedPhone(activity).countryCode, vp.countryCodeScope);
                                    // A negative index means this product does not cover the
                                    // selected country, so it is skipped.
                                    if (index < 0) {
                                        continue;
                                    }
                                    PrivateRenewDetailActivity.setPriceText(activity, TelviVexUtils.formatMoneyAmount(vp.price));
                                    // The same index picks the matching slot in both the minutes
                                    // and texts arrays.
                                    PrivateRenewDetailActivity.setMinutesText(activity, String.valueOf(vp.minutesArrays[index]));
                                    PrivateRenewDetailActivity.setTextsText(activity, String.valueOf(vp.textsArrays[index]));
                                    PrivateRenewDetailActivity.setExpirationText(activity, String.valueOf(vp.expiration));
                                    // find correct productId
                                    if (PrivateRenewDetailActivity.getSelectedProduct(activity).productId.equals(vp.productId)) {
                                        // Only a positive price replaces the stored value; a price
                                        // of 0 keeps the previous one.
                                        if (vp.price > 0) {
                                            PrivateRenewDetailActivity.setPriceValue(activity, String.valueOf(vp.price));
                                        }
                                        break;
                                    }
                                } else if (PrivateRenewDetailActivity.getSelectedProduct(activity).productId.equals(vp.productId)) {
                                    if (vp.price > 0) {
                                        PrivateRenewDetailActivity.setPriceValue(activity, String.valueOf(vp.price));
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        // A non-zero error code shows a timeout toast.
                        ToastUtil.showToast(context, R.string.timeout_content);
                    }
                }
                // Closes the loading dialog for either tag, whether the request succeeded or not.
                activity.dismissLoadingDialog();
            }
        }
    }

}
