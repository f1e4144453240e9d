/*
 * Stand-in for Vungle's InitCallback (com.vungle.warren): the result of Vungle.init.
 */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {

	void onSuccess();

	void onError(VungleException exception);

	void onAutoCacheAdAvailable(String placementId);
}
