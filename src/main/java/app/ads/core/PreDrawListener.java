/*
 * Pre-draw callback that asks its owning DecorViewTracker to schedule a visibility check before
 * each draw pass.
 */
package app.ads.core;

import android.view.ViewTreeObserver;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final DecorViewTracker owner;

    public PreDrawListener(DecorViewTracker dvt) {
        this.owner = dvt;
    }

    @Override
    public final boolean onPreDraw() {
        this.owner.scheduleVisibilityCheck();
        // Returning true lets the pending draw go ahead.
        return true;
    }
}
