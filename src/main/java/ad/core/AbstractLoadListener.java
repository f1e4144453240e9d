/*
 * Gives the three load callbacks empty bodies, so a subclass overrides only the ones it needs,
 * such as the error.
 */
package ad.core;

import ad.listener.AdLoadListener;
import adkit.mediation.sdk.config.data.AdConfig;
import ad.error.AdError;

public abstract class AbstractLoadListener implements AdLoadListener {
    @Override
    public void onLoadStart(AdConfig config) {

    }

    @Override
    public void onLoadSucceeded(AdConfig config) {

    }

    @Override
    public void onLoadError(AdError error) {

    }
}
