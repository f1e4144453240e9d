package lib.app.core.ui.gift;

public class ExtendCallPlanReceiver {
}
