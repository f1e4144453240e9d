/*
 * Empty subtype of InterstitialAdCallback, used as WatchVideoManager's forwarded-listener type.
 */
package app.ads.video;

import app.ads.strategy.InterstitialAdCallback;

public interface VideoAdListener extends InterstitialAdCallback {
}
