/*
 * On any click, starts the main activity and then finishes the alert screen. Because the alert
 * screen is finished, back navigation from the main screen does not return to it.
 */
package app.ui.superaccount;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.superaccount.SetSuperAccountAlertActivity;

/**
 * Handles a click event to navigate to the main screen.
 */
public class SuperAccountAlertClickListener implements View.OnClickListener {

    public final SetSuperAccountAlertActivity activity;

    public SuperAccountAlertClickListener(SetSuperAccountAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
