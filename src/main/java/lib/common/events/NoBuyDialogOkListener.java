package lib.common.events;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts what happened to an ad shown instead of a purchase ("show ad success", "show ad time
 * out") on the app's event bus, where the screen that asked for the ad waits for it.
 */
public class NoBuyDialogOkListener {

	private static final NoBuyDialogOkListener INSTANCE = new NoBuyDialogOkListener();

	public static NoBuyDialogOkListener getInstance() {
		return INSTANCE;
	}

	public void sendEvent(String event) {
		EventBus.getDefault().post(event);
	}
}
