/*
 * Click listener that deletes one list row through the row's view holder.
 */
package app.passwordui.listeners;

import android.view.View;

import ws.cysano.im.ui.passwordmanager.PasswordManagerActivity.ItemViewHolder;
import ws.cysano.im.ui.passwordmanager.bean.PasswordItem;

public class DeleteClickListener implements View.OnClickListener {
    public final ItemViewHolder holder;
    public final PasswordItem item;
    /**
     * The position is fixed when the listener is created, and the click passes this stored value
     * rather than the row's current position.
     */
    public final int position;

    public DeleteClickListener(
            ItemViewHolder holder,
            PasswordItem item,
            int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ItemViewHolder.deleteItemAt(holder, item, position);
    }
}
