/*
 * Gives all six play callbacks empty bodies, so a subclass overrides only the events it handles,
 * such as close or error, and silently ignores the rest.
 */
package ad.core;

import ad.listener.AdPlayListener;
import adkit.mediation.sdk.config.data.AdConfig;
import ad.error.AdError;

public abstract class AbstractPlayListener implements AdPlayListener {
    @Override
    public void onPlayStart(AdConfig info) {

    }

    @Override
    public void onPlayComplete(AdConfig info) {

    }

    @Override
    public void onPlayClosed(AdConfig info) {

    }

    @Override
    public void onPlayError(AdError reason) {

    }

    @Override
    public void onPlayClicked(AdConfig info) {

    }

    @Override
    public void onPlayReady(AdConfig info) {

    }
}
