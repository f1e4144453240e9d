package app.im.base.feature.chat.callback;

import ws.cysano.im.service.IJucoreServiceCallback;

/** The core service's message session: started once, then told whom to report to. */
public interface ServiceCallbackListener {

	/** Starts listening for the core's messages. */
	void start();

	void setServiceCallback(IJucoreServiceCallback callback);
}
