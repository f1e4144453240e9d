/*
 * Processes payment messages for the advanced version activity. A 21000 message carries a sub-code
 * in arg1: 101 records the purchase details, flags the app as refreshing and linked and starts a
 * PurchaseVerifyThread, while 102 to 104 show the pending-transaction status. Messages 1 and 2
 * carry the payment result string and clear those flags; on the accepted code they report the
 * purchase to the Jucore client and store it in PurchaseTable.
 */
package app.vault.callbacks;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.alipay.codec.Base64Codec;
import app.alipay.codec.ProductCatalog;
import app.alipay.codec.QueryParams;
import app.model.alipay.result.AlipayDecoder;
import app.model.alipay.result.AlipayResult;
import app.core.AppState;
import app.premium.analytics.PremiumFeatureTypes;
import app.telvivex.db.PurchaseTable;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;

public class VaultActivityHandler extends Handler {
    public final VaultAdvancedVersionActivity activity;
    
    public VaultActivityHandler(VaultAdvancedVersionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 21000:
            int arg1 = msg.arg1;
            switch (arg1) {
            case 101:
                Bundle data = msg.getData();
                String dataString = data.getString("dataString");
                String productId = data.getString("productId");
                
                // The product id is kept as the pending token; the result branch later maps it to
                // a product type and stores it with the purchase.
                VaultAdvancedVersionActivity.setPendingToken(activity, productId);
                // The decoded data is read as a query string, and its out_trade_no value is kept
                // through setEmail, which the result branch sends and logs as the trade number.
                String dpayResult = new String(AlipayDecoder.decode(dataString));
                VaultAdvancedVersionActivity
                        .setEmail(activity, QueryParams.extractParam(dpayResult, "out_trade_no"));
             
                AppState.getInstance().isRefreshing = true;
                AppState.getInstance().isLinked = true;
                new PurchaseVerifyThread(this).start();
                break;
            case 102:
                // Only 102 records the premium feature purchase; status is skipped once the
                // activity is destroyed.
                PremiumFeatureTypes.trackPremiumFeature(true, activity, "PremiumPart1FeatursPurchase");
                if (!VaultAdvancedVersionActivity.isActivityDestroyed())
                    VaultAdvancedVersionActivity.callShowPendingTransactionStatus(activity);
                break;
            case 103:
            case 104:
                if (!VaultAdvancedVersionActivity.isActivityDestroyed())
                    VaultAdvancedVersionActivity.callShowPendingTransactionStatus(activity);
                break;
            default:
                break;
            }
            break;
        case 1:
        case 2:
            AppState.getInstance().isRefreshing = false;
            activity.updateLockTimeout();
            AppState.getInstance().isLinked = false;


            AlipayResult result = new AlipayResult((String) msg.obj);
            result.parse();

            String resultStatus = result.resultCode;
            long numberStatus = 0;
            // A missing or non-numeric code, e.g. null or "abc", throws NumberFormatException, so
            // the case breaks early with no report and no closing log.
            try {
                numberStatus = Long.parseLong(resultStatus);
            } catch (Exception e) {
                Logger.error("Alipay - get numberStatus", "Exception! " + e.getMessage());
                break;
            }

            // Both code 9000 and the success flag are needed; code 9000 with success false only
            // reaches the log.
            if (numberStatus == 9000L && result.success) {
                byte[] bs = result.getRawResult().getBytes();
                String notifyData = Base64Codec.encodeBase64(bs);

                ProductCatalog productCatalog = new ProductCatalog();
                Jucore
                        .getInstance()
                        .getClientInstance()
                        .NotifyAlixpayPurchaseResult(productCatalog.getProductType(VaultAdvancedVersionActivity.getPendingToken(activity)),
                                0, notifyData,
                                numberStatus, VaultAdvancedVersionActivity.getEmail(activity));
                PurchaseTable.insertAlipayPurchase(VaultAdvancedVersionActivity.getEmail(activity), 96125487, notifyData, VaultAdvancedVersionActivity.getPendingToken(activity),
                        activity);
            }
            Logger.info("Alipay - get resultStatus",
                    "resultStatus = " + result.resultStatus + ", tradeNo:" + VaultAdvancedVersionActivity.getEmail(activity));
            break;
        }
    }
}
