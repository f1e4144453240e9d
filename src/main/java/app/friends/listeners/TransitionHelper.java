package app.friends.listeners;

import android.app.Activity;

/**
 * Applies a pending transition animation, falling back to the contact search activity.
 */
public class TransitionHelper {
    public final SearchContactClickListener listener;

    public TransitionHelper(SearchContactClickListener listener) {
        this.listener = listener;
    }

    public void overrideTransition(Activity activity, int animIn, int animOut) {
        // A null activity falls back to the listener's activity, so that listener must hold a
        // non-null activity.
        if (activity != null) {
            activity.overridePendingTransition(animIn, animOut);
        } else {
            listener.activity.overridePendingTransition(animIn, animOut);
        }
    }
}
