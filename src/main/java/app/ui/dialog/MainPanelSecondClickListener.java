package app.ui.dialog;

import android.view.View;

import ws.cysano.im.ui.MainActivity;

/**
 * Click defers entirely to the activity's main password protection check.
 */
public class MainPanelSecondClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainPanelSecondClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.checkMainPasswordProtect();
    }
}
