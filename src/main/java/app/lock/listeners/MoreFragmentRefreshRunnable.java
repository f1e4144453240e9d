/*
 * Background half of MoreFragmentClickListener: it clears the fragment's data, then posts message
 * 12 so MoreFragmentHandler finishes the work on the UI thread.
 */
package app.lock.listeners;

import ws.cysano.im.ui.others.MoreFragment;

public class MoreFragmentRefreshRunnable implements Runnable {
    public final MoreFragmentClickListener owner;

    public MoreFragmentRefreshRunnable(MoreFragmentClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.clearAllData();
        MoreFragment.accessUiHandler(owner.fragment).sendEmptyMessage(12);
    }
}
