/*
 * Handles messages from the payment flow and moves a guide callback through its steps. A 21000
 * message with arg 101 reads the product and trade number from its bundle, sets shared AppState
 * flags and starts a worker thread. A later message 1 or 2 carries the raw result string. On
 * success that result is recorded, reported to the native client, stored in the purchase table and
 * sent to analytics. On failure, or when the code cannot be parsed, the guide goes back to its
 * first step. The 101 branch stores its values through setCountryCode and setPhoneNumber, and the
 * result branch reads them back through the matching getters.
 */
package app.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import app.alipay.codec.Base64Codec;
import app.alipay.codec.ProductCatalog;
import app.alipay.codec.QueryParams;
import app.model.alipay.result.AlipayDecoder;
import app.model.alipay.result.AlipayResult;
import app.analytics.GaReporter;
import app.analytics.PurchaseSuccessTracker;
import app.core.AppState;
import app.telvivex.db.PurchaseTable;
import app.telvivex.ui.DialerStateHandler;
import app.ui.callback.GuideStepCallback;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.telvivex.bean.CodeBean;

public final class AlipayResultHandler extends DialerStateHandler {

    public final Activity activity;
    public final GuideStepCallback callback;
    public final boolean isRenew;
    public final CodeBean codeBean;
    public final String userId;
    public final String productId;

    /**
     * The six values are all final. productId decides which record is written on success, and
     * isRenew picks the analytics event name.
     */
    public AlipayResultHandler(GuideStepCallback callback, String productId, String userId, CodeBean codeBean, boolean isRenew, Activity activity) {
        this.callback = callback;
        this.productId = productId;
        this.userId = userId;
        this.codeBean = codeBean;
        this.isRenew = isRenew;
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        final long numberStatus;
        switch (msg.what) {
        // Case 1 moves the guide to its third step and then falls through, so it also runs the
        // result handling of case 2.
        case 1:
            callback.onThirdStep();
            // fall through
        case 2: {
            // Clears the flags that the 101 branch set before the result is inspected, so they
            // reset on both success and failure.
            AppState.getInstance().isRefreshing = false;
            AppState.getInstance().isLinked = false;

            final AlipayResult alipayResult = new AlipayResult((String) msg.obj);
            alipayResult.parse();

            try {
                // A missing or non-numeric result code ends handling at the first guide step and
                // skips the status log below.
                numberStatus = Long.parseLong(alipayResult.resultCode);
            } catch (Exception e) {
                Logger.error("Alipay - get numberStatus", "Exception! " + e.getMessage());
                callback.onFirstStep();
                return;
            }

            // Both the numeric code 9000 and the parsed success flag are needed. For example, code
            // 9000 with success false goes to the failure branch.
            if (numberStatus == 9000 && alipayResult.success) {
                String resultJson = alipayResult.getResult();

                // The Base64 of the raw result string serves as the signature for both the native
                // client and the purchase table.
                String base64Signature = Base64Codec.encodeBase64(resultJson.getBytes());

                // With no productId a phone-flow record is inserted, otherwise a trade record.
                // Both parse the stored trade number as a long, so a non-numeric value throws
                // here.
                if (StringUtil.isEmpty(productId)) {
                    TelviVexUtils.insertPhoneFlow(userId, codeBean, Long.parseLong(getPhoneNumber()), null, null, 5, null, 0, 1, isRenew);
                } else {
                    TelviVexUtils.insertTradeRecordDirect(userId, "", Long.parseLong(getPhoneNumber()), getCountryCode(), null);
                }

                Jucore.getInstance().getClientInstance().NotifyAlixpayPurchaseResult(new ProductCatalog().getProductType(getCountryCode()), getMode(), base64Signature, numberStatus, getPhoneNumber());
                // AddAlipayPurchase in database
                PurchaseTable.addAlipayPurchase(getPhoneNumber(), 96125487, base64Signature, getCountryCode(), productId, activity);

                ProductCatalog productCatalog = new ProductCatalog();
                // The renew flag only changes the event name; the category, label and price stay
                // the same.
                if (isRenew) {
                    GaReporter.logEventIfNotNull(activity, "Purchase", "purchase_buy_renew_success_payway_alipay",
                        getCountryCode(), productCatalog.getPlanPriceCents(activity, getCountryCode()));
                } else {
                    GaReporter.logEventIfNotNull(activity, "Purchase", "purchase_buy_success_payway_alipay",
                        getCountryCode(), productCatalog.getPlanPriceCents(activity, getCountryCode()));
                }
                PurchaseSuccessTracker.logPurchaseSuccess("alipay", getCountryCode(), 0L);
            } else {
                callback.onFirstStep();
            }
            // Runs after both the success and the failure branch, but not after the early return
            // for a bad code.
            Logger.info("Alipay - get resultStatus", "resultStatus = " + alipayResult.resultStatus + ", tradeNo:" + getPhoneNumber());
            break;
        }

        case 21000:
            switch (msg.arg1) {
            case 101: {
                Bundle data = msg.getData();
                setCountryCode(data.getString("productId"));
                String additionalParams = data.getString("dataString");
                // The additional data is decoded to text, and its out_trade_no parameter becomes
                // the stored trade number.
                String outTradeNoLine = QueryParams.extractParam(new String(AlipayDecoder.decode(additionalParams)), "out_trade_no");
                setPhoneNumber(outTradeNoLine);
                // Both flags stay true until the next result message clears them.
                AppState.getInstance().isRefreshing = true;
                AppState.getInstance().isLinked = true;
                try {
                    new EmptyWorkerThread(this).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case 104:
                // For message 21000, arg 104 moves the guide to its second step; any other arg
                // value is ignored.
                callback.onSecondStep();
                break;

            default:
                break;
            }
            break;

        default:
            break;
        }
    }
}
