/*
 * Turns broadcast replies into updates on one GiftChooseActivity through its instance methods. A
 * premium-query reply tagged 1 either starts the purchase of the premium-features product or shows
 * the gift-received dialog. An order result tagged 15 either opens chat for the gift's group or
 * reloads receipts and refreshes price labels. A product-list reply tagged 17 or 18 fills the
 * activity's price map for five product ids and sets two flags. The price labels refresh only
 * after both flags are set. The loading dialog is closed along these paths.
 */
package app.gift.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import app.model.store.CouponItem;
import chat.gift.GiftMessageSender;
import app.util.Logger;
import app.util.TelviVexUtils;
import app.util.StringUtil;
import app.util.ToastUtil;

import ws.cysano.im.JucoreAdp.Types.DataStructs.VirtualProduct;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.telvivex.bean.VirtualProductBean;
import ws.cysano.im.ui.gift.GiftChooseActivity;
import ws.cysano.sentry.R;

public class GiftChooseReceiver extends BroadcastReceiver {

    /**
     * The activity whose dialogs, flags and price map every branch uses.
     */
    public final GiftChooseActivity activity;

    public GiftChooseReceiver(GiftChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("ws.cysano.im.model.constant.QUERY_FRIEND_PREMIUM")) {
            // This runs before the tag check, so the loading dialog closes for every premium-query
            // broadcast, including ones for other tags.
            activity.dismissLoadingDialog();
            long cmdCookie = intent.getLongExtra("cmdCookie", 0);
            int commandTag = intent.getIntExtra("command_tag", 0);
            if (commandTag != 1) {
                return;
            }
            String chooseUserId = activity.getFriendUserId();
            // A null or empty friend id ends handling here, and the loading dialog has already
            // closed by this point.
            if (StringUtil.isEmpty(chooseUserId)) {
                return;
            }
            boolean result = intent.getBooleanExtra("result", false);
            // A missing "result" extra counts as false and starts the purchase, with the price
            // text taken from a string resource and an empty third argument.
            if (result == false) {
                activity.startPurchase("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT",
                        activity.getString(R.string.advan_ver_price), "");
            } else {
                TelviVexUtils.showGiftReceivedDialog(activity);
            }
        } else if (intent.getAction().equals("ws.cysano.im.model.constant.GET_ORDER_RESULT")) {
            int commandTag = intent.getIntExtra("command_tag", 0);
            if (commandTag != 15) {
                return;
            }
            // Only order replies tagged 15 reach this point and close the dialog.
            activity.dismissLoadingDialog();
            boolean isAliGiftResult = intent.getBooleanExtra("query_ali_gift_result", false);
            if (isAliGiftResult) {
                // A missing error code defaults to -1, which matches neither branch, so only the
                // dialog closes.
                int orderErrCode = intent.getIntExtra("orderNumberErrCode", -1);
                if (orderErrCode == 0) {
                    ChatGroup chatGroup = (ChatGroup) intent.getSerializableExtra("get_chatgroup");
                    if (chatGroup != null && !StringUtil.isEmpty(chatGroup.groupId)) {
                        GiftMessageSender.openChatActivity(chatGroup, activity);
                        activity.finish();
                    }
                } else if (orderErrCode == 34) {
                    TelviVexUtils.showGiftFailedDialog(activity);
                }
            } else {
                // Receipts reload first, then the labels refresh using the activity's pending
                // status.
                activity.loadFriendReceipts();
                activity.updatePriceLabels(activity.getPendingStatus());
            }
        } else if ("ws.cysano.im.model.constant.GET_VIRTUAL_PRODUCTLIST".equals(intent.getAction())) {
            int commandTag = intent.getIntExtra("command_tag", 0);
            // Both tags are handled the same way, and every other tag is ignored without closing
            // the dialog.
            if (commandTag == 17 || commandTag == 18) {
                int errorCode = intent.getIntExtra("errCode", -1);
                if (errorCode == 0) {
                    Logger.info("GiftChooseActivity", "get virtual product list errorCode:" + errorCode);
                    ArrayList<VirtualProductBean> productBeanArrayList = intent.getParcelableArrayListExtra("product_list");
                    if (productBeanArrayList != null && productBeanArrayList.size() > 0) {
                        // The loop does not break, so a later duplicate id overwrites the earlier
                        // price. For example, a list holding only CALLINGPLAN_06 with price 0 sets
                        // premium-queried, adds no map entry, and leaves payment-in-progress as it
                        // was.
                        for (VirtualProduct virtualProduct : productBeanArrayList) {
                            if (virtualProduct.productId.equals("ST_AND_IAP_CALLINGPLAN_11")) {
                                activity.setPremiumQueried(true);
                                if (virtualProduct.price > 0) {
                                    activity.getPrices().put("ST_AND_IAP_CALLINGPLAN_11", TelviVexUtils.formatMoneyAmount(virtualProduct.price));
                                }
                            } else if (virtualProduct.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_06")) {
                                activity.setPremiumQueried(true);
                                if (virtualProduct.price > 0) {
                                    activity.getPrices().put("ST_AND_IAP_NEW_CALLINGPLAN_06", TelviVexUtils.formatMoneyAmount(virtualProduct.price));
                                }
                            } else if (virtualProduct.productId.equals("ST_AND_IAP_CALLINGPLAN_06")) {
                                activity.setPremiumQueried(true);
                                if (virtualProduct.price > 0) {
                                    activity.getPrices().put("ST_AND_IAP_CALLINGPLAN_06", TelviVexUtils.formatMoneyAmount(virtualProduct.price));
                                }
                            } else if (virtualProduct.productId.equals("ST_AND_IAP_NEW_CALLINGPLAN_01")) {
                                activity.setPremiumQueried(true);
                                if (virtualProduct.price > 0) {
                                    activity.getPrices().put("ST_AND_IAP_NEW_CALLINGPLAN_01", TelviVexUtils.formatMoneyAmount(virtualProduct.price));
                                }
                            } else if (virtualProduct.productId.equals("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT")) {
                                // Only the premium-features product sets this flag; the four
                                // calling-plan ids set the other one.
                                activity.setPaymentInProgress(true);
                                if (virtualProduct.price > 0) {
                                    activity.getPrices().put("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT", TelviVexUtils.formatMoneyAmount(virtualProduct.price));
                                }
                            }
                        }
                    }
                } else {
                    activity.dismissLoadingDialog();
                    ToastUtil.showToast(context, R.string.timeout_content);
                }

                // Both flags are never cleared here, so they can come from this reply or an
                // earlier one. Labels refresh only once both are set. On failure the dialog has
                // already closed, so the last branch is reached only for code 0.
                if (activity.isPaymentInProgress() && activity.isPremiumQueried()) {
                    activity.updatePriceLabels(activity.getPendingStatus());
                    activity.dismissLoadingDialog();
                } else if (errorCode == 0) {
                    activity.dismissLoadingDialog();
                }
            }
        }
        else if("ws.cysano.im.model.constant.ACTION_CREDIT_CARD_DISCOUNT_MAX".equals(intent.getAction())){
            int error_code = intent.getIntExtra("errCode", -1);
            // The coupon is stored only for code 0. If the extra is absent, the cast passes null
            // on to setCreditCardDiscount.
            if (error_code == 0) {
                CouponItem creditCardDiscount = (CouponItem)intent.getSerializableExtra("CreditCardDiscount");
                activity.setCreditCardDiscount(creditCardDiscount);
            }
        }
    }
}
