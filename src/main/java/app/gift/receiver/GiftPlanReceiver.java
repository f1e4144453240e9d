/*
 * Handles the extend-callplan reply for one GiftRefilledToOldPlanDetailActivity. On failure it
 * closes the loading view, stops the timer and shows an error dialog, and the activity stays open.
 * On success it may update a gift chat message for the stored gift plan, then records the plan id
 * for the current user and phone number, raises the gift-data event, returns RESULT_OK and
 * finishes.
 */
package app.gift.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.core.AppState;
import app.im.client.core.msg.gift.ProductIndexResolver;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.TelviVexTableOperation;
import app.ui.dialog2.CustomDialog;
import app.util.Logger;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.ui.gift.GiftRefilledToOldPlanDetailActivity;
import ws.cysano.sentry.R;

public class GiftPlanReceiver extends BroadcastReceiver {

    public final GiftRefilledToOldPlanDetailActivity activity;

    public GiftPlanReceiver(GiftRefilledToOldPlanDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String aciton = intent.getAction();
        if ("ws.cysano.im.model.constant.EXTEND_CALLPLAN".equals(aciton)) {
            Bundle bundle = intent.getExtras();
            int cmdCookie = bundle.getInt("cmdCookie");
            int commandTag = bundle.getInt("command_tag");
            // Bundle.getBoolean returns false for a missing key, so a reply without "result" is
            // handled as a failure.
            if (!bundle.getBoolean("result")) {// fail
                GiftRefilledToOldPlanDetailActivity.dismissLoading(activity);
                GiftRefilledToOldPlanDetailActivity.stopTimer(activity);
                CustomDialog dialog = new CustomDialog(activity);
                dialog.setTitle(R.string.error);
                dialog.showMessageResource(R.string.my_account_show_operate_fail);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
            } else {// success
                // finish self
                Callplan giftCallPlan = TelviVexTableOperation.getCallplan(GiftRefilledToOldPlanDetailActivity.getGiftPlanId(activity));
                if (giftCallPlan != null && giftCallPlan.giftFlag == 2) {
                    if (!StringUtil.isEmpty(giftCallPlan.productId) && giftCallPlan.giftSender > 0) {
                        Logger.info(GiftRefilledToOldPlanDetailActivity.getLogTag(activity), "giftCallPlan , update msg with no msgId , productId:" + giftCallPlan.productId + ", giftSender:" + giftCallPlan.giftSender);
                        // The message is chosen by sender and passed a null message id; the
                        // product id is converted to an index by ProductIndexResolver.
                        ChatGroupMessageTable.updateMessage(null, 1, "messageHigh", giftCallPlan.giftSender, new ProductIndexResolver().getProductIndex(giftCallPlan.productId));
                    }
                }
                // Runs on every success, whether or not the message update above ran; the user id
                // is passed as a decimal string.
                TelviVexTableOperation.updatePlanId(String.valueOf(AppState.getInstance().getUserId()), GiftRefilledToOldPlanDetailActivity.getPhoneNumber(activity), GiftRefilledToOldPlanDetailActivity.getGiftPlanId(activity));
                AppState.getInstance().showHasGiftDataEvent();
                Intent i = new Intent();
                // An empty intent is the result data, so the caller receives only RESULT_OK.
                activity.setResult(Activity.RESULT_OK, i);
                activity.finish();
            }
        }
    }
}
