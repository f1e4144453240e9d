/*
 * Runnable that, when run, makes the row's name editor focusable, including in touch mode, and
 * asks for focus on it.
 */
package app.passwordui.listeners;

import ws.cysano.im.ui.passwordmanager.PasswordManagerActivity.ItemViewHolder;

public class FocusEditRunnable implements Runnable {
    public final ItemViewHolder holder;

    public FocusEditRunnable(ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // The editor is read from the holder when the runnable runs, not when it is created.
        ItemViewHolder.getNameEdit(holder).setFocusable(true);
        ItemViewHolder.getNameEdit(holder).requestFocus();
        ItemViewHolder.getNameEdit(holder).setFocusableInTouchMode(true);
    }
}
