/*
 * Puts a list row into edit mode on click: it shows the confirm button with the delete label and
 * loads the item's name into the editor.
 */
package app.passwordui.listeners;

import android.view.View;

import ws.cysano.im.ui.passwordmanager.PasswordManagerActivity;
import ws.cysano.im.ui.passwordmanager.PasswordManagerActivity.ItemViewHolder;
import ws.cysano.im.ui.passwordmanager.bean.PasswordItem;
import ws.cysano.sentry.R;

/**
 * 列表中 item 的点击事件：显示删除按钮，并进入名称编辑。
 *
 */
public class EditModeClickListener implements View.OnClickListener {
    public final ItemViewHolder holder;
    public final int position;
    public final PasswordItem item;

    public EditModeClickListener(
            ItemViewHolder holder,
            int position,
            PasswordItem item) {
        this.holder = holder;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Acts only while the confirm button is hidden, so clicking a row that is already in edit
        // mode does nothing.
        if (ItemViewHolder.getOkButton(holder).getVisibility() == View.GONE) {
            ItemViewHolder.getOkButton(holder).setText(R.string.pwd_delete);
            ItemViewHolder.getOkButton(holder).setVisibility(View.VISIBLE);

            // State 3 for this position in the activity's map; ConfirmEditClickListener changes it
            // to 1 after a successful save.
            holder.activity.getItemStates().put(position, 3);

            ItemViewHolder.getNameEdit(holder).setText(item.name);
            ItemViewHolder.getNameEdit(holder).requestFocus();
            // Places the cursor after the last character, e.g. at index 4 for the name "Mail".
            ItemViewHolder.getNameEdit(holder).setSelection(ItemViewHolder.getNameEdit(holder).length());
            ItemViewHolder.getNameEdit(holder).setCursorVisible(true);
        }
    }
}
