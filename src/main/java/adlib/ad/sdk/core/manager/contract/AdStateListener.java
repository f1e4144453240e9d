package adlib.ad.sdk.core.manager.contract;

import ad.listener.AdInstance;

/** Told when an ad instance changes state. */
public interface AdStateListener {
	void onAdStateChanged(long eventTime, AdInstance adInstance);
}
