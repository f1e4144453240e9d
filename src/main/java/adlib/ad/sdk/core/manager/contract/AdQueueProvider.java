package adlib.ad.sdk.core.manager.contract;

import adkit.mediation.sdk.ad.manager.data.AdLoadPlayData;

/** Hands out the manager's ad queues and counts. */
public interface AdQueueProvider {
	AdLoadPlayData getAdQueues();
}
