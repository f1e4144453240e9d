package lib.common.app.ui.premium.billing.state;

public class PremiumManager {
}
