/*
 * Visibility tracker driven by an activity window's decor view. A pre-draw listener on the view's
 * tree observer calls scheduleVisibilityCheck before each draw. The view is held weakly, so every
 * add or remove first checks that it still exists and that its observer is alive. pause and resume
 * detach and reattach the same listener object, guarded by the inherited paused flag, and destroy
 * removes it before the superclass runs.
 */
package app.ads.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public final class DecorViewTracker extends BaseVisibilityTracker {

    public final WeakReference<View> decorViewRef;

    public ViewTreeObserver.OnPreDrawListener preDrawListener;

    public DecorViewTracker(TrackerListener trackerListener, Activity activity) {
        super(trackerListener);
        View decorView = activity.getWindow().getDecorView();
        this.decorViewRef = new WeakReference<>(decorView);
        ViewTreeObserver vto = decorView.getViewTreeObserver();
        // If the observer is already dead here, no listener is created, so pre-draw passes never
        // schedule checks for this instance.
        if (vto.isAlive()) {
            this.preDrawListener = new PreDrawListener(this);
            vto.addOnPreDrawListener(this.preDrawListener);
        }
    }

    @Override
    public final int getCheckInterval() {
        return 100;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void pause() {
        // The guard makes a second pause call do nothing.
        if (!paused) {
            removePreDrawListener();
            super.pause();
        }
    }

    @Override
    public final void resume() {
        if (paused) {
            // If the decor view has been collected, no listener is reattached, but the superclass
            // still resumes.
            View decorView = this.decorViewRef.get();
            if (decorView != null) {
                ViewTreeObserver vto = decorView.getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(this.preDrawListener);
                }
            }
            super.resume();
        }
    }

    @Override
    public final void destroy() {
        removePreDrawListener();
        super.destroy();
    }

    public final void removePreDrawListener() {
        View decorView = this.decorViewRef.get();
        if (decorView != null) {
            ViewTreeObserver vto = decorView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeOnPreDrawListener(this.preDrawListener);
            }
        }
    }
}
