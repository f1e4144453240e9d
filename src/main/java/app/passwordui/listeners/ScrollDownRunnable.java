/*
 * Scrolls the manager screen's scroll view to its bottom; the view is fetched from the activity
 * when this runs, not when it is created.
 */
package app.passwordui.listeners;

import android.widget.ScrollView;

import ws.cysano.im.ui.passwordmanager.PasswordManagerActivity;

public class ScrollDownRunnable implements Runnable {
    public final PasswordManagerActivity activity;

    public ScrollDownRunnable(PasswordManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getScrollView().fullScroll(ScrollView.FOCUS_DOWN);
    }
}
