package app.ui.dialog;

import android.app.Activity;

import ws.cysano.im.ui.TempMainUI;

public class TransitionHelper {
    public final TempMainUI ui;

    public TransitionHelper(TempMainUI ui) {
        this.ui = ui;
    }

    /**
     * A null self falls back to ui, so the transition always lands on some activity.
     */
    public void overrideTransition(Activity self, int in, int out) {
        if (self != null) {
            self.overridePendingTransition(in, out);
        } else {
            ui.overridePendingTransition(in, out);
        }
    }
}
