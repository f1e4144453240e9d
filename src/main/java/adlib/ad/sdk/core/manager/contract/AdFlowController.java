package adlib.ad.sdk.core.manager.contract;

import ad.listener.AdInstance;

/** Decides whether an ad instance may be loaded or played now (its limits). */
public interface AdFlowController {
	boolean isLoadIntercepted(AdInstance adInstance);

	boolean isPlayIntercepted(AdInstance adInstance);
}
