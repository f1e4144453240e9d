/*
 * Click listener that places a phone call to the held text from the held activity on every click;
 * the clicked view is ignored.
 */
package app.util;

import android.app.Activity;
import android.view.View;

public final class ActivityClickListener implements View.OnClickListener {

    public final Activity activity;

    public final String text;

    public ActivityClickListener(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        PhoneCallUtil.callPhone(activity, text);
    }
}
