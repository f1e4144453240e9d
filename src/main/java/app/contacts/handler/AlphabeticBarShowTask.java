/*
 * Runnable that reveals a QuickAlphabeticBar's position text after AlphabeticBarHideTask made it
 * INVISIBLE, skipping the work when the bar has no such view.
 */
package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.QuickAlphabeticBar;

/**
 * Task for showing alphabetic bar.
 */
public class AlphabeticBarShowTask implements Runnable {
    public final QuickAlphabeticBar bar;

    public AlphabeticBarShowTask(QuickAlphabeticBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        if (QuickAlphabeticBar.getPositionText(bar) == null)
            return;

        // Only INVISIBLE is switched back; a view that is GONE is left as it is.
        if (QuickAlphabeticBar.getPositionText(bar).getVisibility() == View.INVISIBLE) {
            QuickAlphabeticBar.getPositionText(bar).setVisibility(View.VISIBLE);
        }
    }
}
