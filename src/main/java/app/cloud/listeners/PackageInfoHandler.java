/*
 * Runs the Alipay purchase flow for the plan info screen on the handler's thread. Message 21000
 * carries a step in arg1: step 101 decodes the prepared order, records the plan id and trade
 * number, and marks the app busy, while steps 102 to 104 refresh the screen. Messages 1 and 2
 * carry the payment result string. On success that result is reported to the core client, stored
 * in the purchase table and logged as an analytics event, using the plan id and trade number saved
 * earlier.
 */
package app.cloud.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.aeskey.AccountHelper;
import app.alipay.codec.Base64Codec;
import app.alipay.codec.ProductCatalog;
import app.alipay.codec.QueryParams;
import app.model.alipay.result.AlipayDecoder;
import app.model.alipay.result.AlipayResult;
import app.analytics.GaReporter;
import app.core.AppState;
import app.telvivex.db.PurchaseTable;
import app.util.Logger;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.cloud.CloudPackageInfoActivity;

public class PackageInfoHandler extends Handler {
    public final CloudPackageInfoActivity activity;

    public PackageInfoHandler(CloudPackageInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 21000:
                switch (msg.arg1) {
                    case 101:
                        Bundle data = msg.getData();
                        // The bundle is expected to hold "dataString" and "productId". The order
                        // string is decoded to bytes and read with the platform default charset
                        // before out_trade_no is pulled out as the trade number.
                        String dataString = data.getString("dataString");
                        CloudPackageInfoActivity.setPlanId(activity, data.getString("productId"));
                        byte[] bytes = AlipayDecoder.decode(dataString);
                        String r = new String(bytes);
                        CloudPackageInfoActivity.setTradeNo(activity,
                            QueryParams.extractParam(r, "out_trade_no"));
                        // Both flags stay true until a result message (1 or 2) clears them.
                        AppState.getInstance().isRefreshing = true;
                        AppState.getInstance().isLinked = true;
                        new PackageInfoHandlerThread(this).start();
                        break;
                    case 102:
                        CloudPackageInfoActivity.setPlanId(activity,
                            (String) msg.obj);
                        if (!StringUtil.isEmpty(CloudPackageInfoActivity.getPlanId(activity))) {
                            AccountHelper.saveAccountName(activity,
                                CloudPackageInfoActivity.getPlanId(activity));
                        }
                        CloudPackageInfoActivity.endLoadingDialog(activity);
                        CloudPackageInfoActivity.reloadPackage(activity);
                        break;
                    // Steps 103 and 104 both show the pending payment (of the stored pay type) and
                    // refresh the buy button.
                    case 103:
                        CloudPackageInfoActivity.closeLoadingDialog(activity);
                        CloudPackageInfoActivity.showPaymentQuery(activity);
                        CloudPackageInfoActivity.refreshBuyButton(activity, CloudPackageInfoActivity.getProductId(activity),
                            CloudPackageInfoActivity.getUpgradeProductId(activity));
                        break;
                    case 104:
                        CloudPackageInfoActivity.stopLoadingDialog(activity);
                        CloudPackageInfoActivity.showPaymentQuery(activity);
                        CloudPackageInfoActivity.refreshBuyButton(activity, CloudPackageInfoActivity.getProductId(activity),
                            CloudPackageInfoActivity.getUpgradeProductId(activity));
                        break;
                }
                break;
            case 1:
            case 2:
                // Busy flags and the loading dialog are cleared before parsing, so they reset even
                // when the status turns out to be unreadable.
                AppState.getInstance().isRefreshing = false;
                activity.dismissLoadingDialog();
                AppState.getInstance().isLinked = false;
                // The raw result in msg.obj is parsed before resultStatus, success and
                // statusMessage are read.
                AlipayResult alipayResult = new AlipayResult((String) msg.obj);
                alipayResult.parse();
                String resultStatus = alipayResult.resultStatus;
                long numberStatus = 0;
                // A status that is not a whole number, such as null or "abc", logs an error and
                // returns, which skips both the purchase report and the final status log.
                try {
                    numberStatus = Long.parseLong(resultStatus);
                } catch (Exception e2) {
                    Logger.error("Alipay - get numberStatus",
                        "Exception! " + e2.getMessage());
                    return;
                }

                // Only a status of exactly 9000 with the success flag set counts as paid; any
                // other number hides the loading dialog instead.
                if (numberStatus == 9000 && alipayResult.success) {
                    // The result string's default-charset bytes are Base64-encoded once, and the
                    // same text is sent to the core client and stored locally.
                    byte[] bytes = alipayResult.getResult().getBytes();
                    String strPurchode = Base64Codec.encodeBase64(bytes);
                    // The product type is looked up from the plan id, and the trade number from
                    // step 101 ties the report to its order.
                    Jucore.getInstance().getClientInstance().NotifyAlixpayPurchaseResult(
                        new ProductCatalog().getProductType(CloudPackageInfoActivity
                            .getPlanId(activity)),
                        0, strPurchode, numberStatus, CloudPackageInfoActivity.getTradeNo(activity));
                    // Stored in the local purchase table with the trade number, the encoded result
                    // and the plan id.
                    PurchaseTable.addAlipayPurchase(CloudPackageInfoActivity.getTradeNo(activity),
                        96125487, strPurchode,
                        CloudPackageInfoActivity.getPlanId(activity),
                        "",
                        activity);

                    // The event value is the plan's price in cents, looked up from the catalog for
                    // the same plan id.
                    GaReporter.logEventIfNotNull(
                        activity,
                        "Purchase",
                        "purchase_cloud_buy_success_payway_alipay",
                        CloudPackageInfoActivity.getPlanId(activity),
                        new ProductCatalog().getPlanPriceCents(activity,
                            CloudPackageInfoActivity.getPlanId(activity)));
                } else {
                    CloudPackageInfoActivity.hideLoadingDialog(activity);
                }
                // Logged for both paid and unpaid results, but not when the status failed to
                // parse.
                Logger.info("Alipay - get resultStatus", "resultStatus = " + alipayResult.statusMessage
                    + ", tradeNo:" + CloudPackageInfoActivity.getTradeNo(activity));
                break;
        }

    }
}
