/*
 * Read access to an ad's title, chosen URL, variant, companion and extension lists, plus a
 * settable listener.
 */
package app.ads.core;

import java.util.List;

public interface AdSource {

    String getTitle();

    String getUrl();

    List<VastAd> getAds();

    List<AdCompanion> getCompanions();

    List<AdExtension> getExtensions();

    AdExtension getListener();

    void setListener(AdExtension adEv);
}
