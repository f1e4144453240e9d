/*
 * Applies enter and exit animations to a given inner activity or, when that is null, to the
 * private contact detail screen. The platform honours them only right after startActivity or
 * finish.
 */
package app.contacts.handler;

import android.app.Activity;

import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;

public class PrivateTransitionHelper
{
    public final PrivateContactDetailActivity activity;

    public PrivateTransitionHelper(PrivateContactDetailActivity activity) {
        this.activity = activity;
    }

    public void overrideTransition(Activity innnerActivity, int enter, int exit)
    {
        if (innnerActivity != null)
            innnerActivity.overridePendingTransition(enter, exit);
        else
            activity.overridePendingTransition(enter, exit);
    }
}
