package lib.app.core.ui.gift;

import app.gift.receiver.GiftPlanReceiver;

import ws.cysano.im.ui.gift.GiftRefilledToOldPlanDetailActivity;

/**
 * The answer to extending the old plan with a gift (GiftPlanReceiver).
 */
public class ExtendCallPlanReceiver extends GiftPlanReceiver {

	public ExtendCallPlanReceiver(GiftRefilledToOldPlanDetailActivity activity) {
		super(activity);
	}
}
