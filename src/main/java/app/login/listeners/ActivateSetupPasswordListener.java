/*
 * Opens SetupPasswordActivity from the activation screen when the attached view is clicked.
 */
package app.login.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.login_registe.ActivateActivity;
import ws.cysano.im.ui.login_registe.SetupPasswordActivity;

public class ActivateSetupPasswordListener implements View.OnClickListener {
    public final ActivateActivity activity;

    public ActivateSetupPasswordListener(ActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SetupPasswordActivity.class);
        // The extra named activity carries ActivateActivity's class name so the started screen can
        // tell which screen launched it.
        intent.putExtra("activity", ActivateActivity.getClassName());
        activity.startActivity(intent);
    }
}
