package lib.common.events;

import ad.util.Analytics;

/**
 * Reports what happened to an ad shown instead of a purchase ("show ad success", "show ad time
 * out") to the app's analytics.
 */
public class NoBuyDialogOkListener {

	private static final NoBuyDialogOkListener INSTANCE = new NoBuyDialogOkListener();

	public static NoBuyDialogOkListener getInstance() {
		return INSTANCE;
	}

	public void sendEvent(String event) {
		Analytics.getInstance().logEvent("ad", event);
	}
}
