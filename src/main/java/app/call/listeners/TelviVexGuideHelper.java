/*
 * Wraps an AddTelviVexGuideActivity and stores a width and height through
 * PositionHolder.setPosition; the same call runs whether or not an activity is passed.
 */
package app.call.listeners;

import android.app.Activity;

import app.friends.listeners.PositionHolder;
import ws.cysano.im.ui.call.AddTelviVexGuideActivity;

public class TelviVexGuideHelper {
    public final AddTelviVexGuideActivity activity;

    public TelviVexGuideHelper(AddTelviVexGuideActivity activity) {
        this.activity = activity;
    }

    public void applyGuideSettings(Activity activity, int width, int height) {
        if (activity != null) {
            PositionHolder.setPosition(width, height);
        } else {
            PositionHolder.setPosition(width, height);
        }
    }
}
