/*
 * Click listener that finishes the given activity from whatever view it is attached to.
 */
package app.util;

import android.app.Activity;
import android.view.View;

public final class CloseClickListener implements View.OnClickListener {

    public final Activity activity;

    public CloseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
