/*
 * Abstract layer over BaseAdEvents whose constructor only passes its optional AdEvent to the
 * superclass.
 */
package app.ads.core;

public abstract class BaseAdTracker extends BaseAdEvents {
    public BaseAdTracker(AdEvent adEv) {
        super(adEv);
    }

    public BaseAdTracker() {
    }
}
