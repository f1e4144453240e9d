/*
 * Logs a purchase-success event whose action name combines the payment method with the trial state
 * stored in settings. The label is the purchased number, or the order id when there is no number.
 */
package app.analytics;

import android.content.Context;

import app.core.AppState;
import app.telvivex.db.SettingDatabase;
import app.telvivex.dial.GiftTrialManager;
import app.util.DateTextUtil;

public class PurchaseSuccessTracker {
    public static void logPurchaseSuccess(String paywayName, String purchaseNumber, long orderId) {
        AppState appState = AppState.getInstance();
        Context context = appState.getContext();
        int isFreeNumber = SettingDatabase.getIntSetting("trialPhoneNumberOrFeatureNumber", context);
        
        String label;
        
        // Example: if purchaseNumber is empty and orderId is 42, the label is "42".
        if (!DateTextUtil.isEmpty(purchaseNumber)) {
            label = purchaseNumber;
        } else {
            label = orderId + "";
        }
        
        // Setting value 0 is split further by whether free chances remain. Values 1 and 2 choose
        // the feature-number and normal-number suffixes. Any other value logs nothing.
        if (isFreeNumber == 0) {
            if (GiftTrialManager.getInstance().freeChance > 0) {
                GaReporter.logEventIfNotNull(context, "Purchase", "purchase_buy_success_payway_" + paywayName + "_BeforeNoTrial", label, 0);
            } else {
                GaReporter.logEventIfNotNull(context, "Purchase", "purchase_buy_success_payway_" + paywayName + "_NoFreeChance", label, 0);
            }
        } else if (1 == isFreeNumber) {
            GaReporter.logEventIfNotNull(context, "Purchase", "purchase_buy_success_payway_" + paywayName + "_BeforeTrialFeatureNumber", label, 0);
        } else if (2 == isFreeNumber) {
            GaReporter.logEventIfNotNull(context, "Purchase", "purchase_buy_success_payway_" + paywayName + "_BeforeTrialNormalNumber", label, 0);
        }

    }
}
