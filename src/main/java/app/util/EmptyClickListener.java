package app.util;

import android.view.View;

/**
 * A click listener that does nothing.
 */
public final class EmptyClickListener implements View.OnClickListener {

    /**
     * Installing this makes a view clickable, but a click does nothing.
     */
    @Override
    public void onClick(View v) {
    }
}
