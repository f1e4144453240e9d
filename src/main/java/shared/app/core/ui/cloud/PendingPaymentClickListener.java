package shared.app.core.ui.cloud;

public class PendingPaymentClickListener {
}
