/*
 * Stand-in for Vungle's PlayAdCallback (com.vungle.warren): the events of Vungle.playAd.
 */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface PlayAdCallback {

	void onAdStart(String placementId);

	void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);

	void onAdEnd(String placementId);

	void onAdClick(String placementId);

	void onAdRewarded(String placementId);

	void onAdLeftApplication(String placementId);

	void onError(String placementId, VungleException exception);
}
