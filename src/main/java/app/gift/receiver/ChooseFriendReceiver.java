/*
 * Turns broadcast replies into updates on one ChooseFriendToUseActivity, mostly through that
 * activity's static helpers, which take the activity as their argument. A premium-query reply
 * tagged 1 either resets state and opens the pay dialog for the premium-features product, or shows
 * the pay error and the gift-received dialog. An order result tagged 16 either opens chat for the
 * gift's group or reloads friend data. A product-list reply tagged 19 stores and displays that
 * product's price, then ends the flow. A discount reply stores the coupon. GiftChooseReceiver
 * listens to the same actions but uses other tags.
 */
package app.gift.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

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
import ws.cysano.im.ui.gift.ChooseFriendToUseActivity;
import ws.cysano.sentry.R;

public class ChooseFriendReceiver extends BroadcastReceiver {

    /**
     * Every branch reads or changes this activity, and the receiver holds it for as long as the
     * receiver itself exists.
     */
    public final ChooseFriendToUseActivity activity;

    public ChooseFriendReceiver(ChooseFriendToUseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("ws.cysano.im.model.constant.QUERY_FRIEND_PREMIUM")) {
            long cmdCookie = intent.getLongExtra("cmdCookie", 0);
            int commandTag = intent.getIntExtra("command_tag", 0);
            // Replies with any other tag, or with no tag (default 0), are dropped before the
            // activity is touched.
            if (commandTag != 1) {
                return;
            }
            String chooseFriendToUse = ChooseFriendToUseActivity.getSelectedUserId(activity);
            // A null or empty selection ends handling before the result is read, so no dialog
            // opens.
            if (StringUtil.isEmpty(chooseFriendToUse)) {
                return;
            }
            boolean result = intent.getBooleanExtra("result", false);
            // A missing "result" extra counts as false and takes the payment path: the state is
            // reset first, then the pay dialog opens for the selected user at the stored price.
            if (result == false) {
                ChooseFriendToUseActivity.resetState(activity);
                ChooseFriendToUseActivity.launchPayDialog(activity, ChooseFriendToUseActivity.getSelectedUserId(activity), "ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT",
                        ChooseFriendToUseActivity.getPrice(activity));

            } else {
                ChooseFriendToUseActivity.showPayError(activity);
                TelviVexUtils.showGiftReceivedDialog(activity);
            }
        } else if (intent.getAction().equals("ws.cysano.im.model.constant.GET_ORDER_RESULT")) {
            int commandTag = intent.getIntExtra("command_tag", 0);
            if (commandTag != 16) {
                return;
            }
            // The pay error is dismissed for every order reply tagged 16, before the kind of reply
            // is read.
            ChooseFriendToUseActivity.dismissPayError(activity);
            boolean isAliGiftResult = intent.getBooleanExtra("query_ali_gift_result", false);
            if (isAliGiftResult) {
                // A missing error code defaults to -1, which matches neither branch, so nothing is
                // shown.
                int orderErrCode = intent.getIntExtra("orderNumberErrCode", -1);
                if (orderErrCode == 0) {
                    ChatGroup chatGroup = (ChatGroup) intent.getSerializableExtra("get_chatgroup");
                    // Chat opens, and the activity finishes, only when the group exists and has a
                    // non-empty id; otherwise the screen stays as it is.
                    if (chatGroup != null && !StringUtil.isEmpty(chatGroup.groupId)) {
                        GiftMessageSender.openChatActivity(chatGroup, activity);
                        activity.finish();
                    }
                } else if (orderErrCode == 34) {
                    TelviVexUtils.showGiftFailedDialog(activity);
                }
            } else {
                ChooseFriendToUseActivity.loadFriendDataFor(activity);
            }
        }
        else if (intent.getAction().equals("ws.cysano.im.model.constant.GET_VIRTUAL_PRODUCTLIST")) {
            int commandTag = intent.getIntExtra("command_tag", 0);
            if (commandTag != 19) {
                return;
            }
            // A missing error code defaults to -1 and is treated like any failure, which shows the
            // timeout toast.
            int errorCode = intent.getIntExtra("errCode", -1);
            if (errorCode == 0) {
                Logger.info("ChooseFriendToUseActivity", "get virtual product list errorCode:" + errorCode);
                ArrayList<VirtualProductBean> productBeanArrayList = intent.getParcelableArrayListExtra("product_list");
                if (productBeanArrayList != null && productBeanArrayList.size() > 0) {
                    for (VirtualProduct virtualProduct : productBeanArrayList) {
                        // The loop stops at the first product with this id. A price of 0 or less
                        // leaves both the stored price and the label unchanged.
                        if (virtualProduct.productId.equals("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT")) {
                            if(virtualProduct.price > 0) {
                                ChooseFriendToUseActivity.setPrice(activity, TelviVexUtils.formatMoneyAmount(virtualProduct.price));
                                TextView priceTextView = (TextView) activity.findViewById(R.id.gift_notice_price);
                                // The label text is built from the price just stored, read back
                                // through getPrice.
                                priceTextView.setText(String.valueOf(activity.getString(R.string.Key_5068_price,ChooseFriendToUseActivity.getPrice(activity))));
                            }
                            break;
                        }
                    }
                }
            } else {
                ToastUtil.showToast(context, R.string.timeout_content);
            }
            // Runs on success and on failure, and also when the list is empty or does not contain
            // the product.
            ChooseFriendToUseActivity.finishFlow(activity);
        }
        else if("ws.cysano.im.model.constant.ACTION_CREDIT_CARD_DISCOUNT_MAX".equals(intent.getAction())){
            int error_code = intent.getIntExtra("errCode", -1);
            // The coupon is stored only for code 0. If the extra is absent, the cast passes null
            // on to setCreditCardDiscount.
            if (error_code == 0) {
                CouponItem creditCardDiscount = (CouponItem)intent.getSerializableExtra("CreditCardDiscount");
                ChooseFriendToUseActivity.setCreditCardDiscount(activity, creditCardDiscount);
            }
        }
    }
}
