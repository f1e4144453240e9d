package app.login.listeners;

import android.view.View;

import ws.cysano.im.ui.login_registe.ActivateActivity;

public class ActivateFinishListener implements View.OnClickListener {
    public final ActivateActivity activity;

    public ActivateFinishListener(ActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only closes the activation screen; the back and cancel listeners do the same.
        activity.finish();
    }
}
