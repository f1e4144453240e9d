/*
 * Runs a runnable on the view's queue after 16 ms, about one frame.
 */
package app.imageloader;

import android.view.View;

public class FrameScheduler {

    public static void postFrame(View v, Runnable runnable) {
        v.postDelayed(runnable, 16L);
    }
}
