/*
 * Runnable that hides the position text of a QuickAlphabeticBar; AlphabeticBarShowTask is its
 * counterpart.
 */
package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.QuickAlphabeticBar;

/**
 * Task for hiding alphabetic bar.
 */
public class AlphabeticBarHideTask implements Runnable {
    public final QuickAlphabeticBar bar;

    public AlphabeticBarHideTask(QuickAlphabeticBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        // Nothing to hide while the bar has no position text view.
        if (QuickAlphabeticBar.getPositionText(bar) == null) {
            return;
        }
        // Only a VISIBLE view becomes INVISIBLE, so a GONE view stays GONE and keeps taking no
        // space.
        if (QuickAlphabeticBar.getPositionText(bar).getVisibility() == View.VISIBLE) {
            QuickAlphabeticBar.getPositionText(bar).setVisibility(View.INVISIBLE);
        }
    }
}
