package shared.app.core.ui.purchase;

public class PurchaseStepListener {
}
