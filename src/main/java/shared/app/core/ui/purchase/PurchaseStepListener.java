package shared.app.core.ui.purchase;

import app.ui.callback.GuideStepCallback;

/**
 * The steps of a payment's result as a purchase screen hears them (GuideStepCallback).
 */
public interface PurchaseStepListener extends GuideStepCallback {
}
