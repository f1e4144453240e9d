/*
 * Handles a list row's confirm button, which does one of two jobs depending on its label: it
 * deletes the row, or it saves the edited name.
 */
package app.passwordui.listeners;

import android.view.View;

import app.telvivex.db.RecordDao;
import app.core.AppState;
import app.util.TelviVexUtils;

import ws.cysano.im.ui.passwordmanager.PasswordManagerActivity;
import ws.cysano.im.ui.passwordmanager.PasswordManagerActivity.ItemViewHolder;
import ws.cysano.im.ui.passwordmanager.bean.PasswordItem;
import ws.cysano.sentry.R;

/**
 * 确认按钮被点击处理事件：删除条目，或保存修改后的名称
 *
 */
public class ConfirmEditClickListener implements View.OnClickListener {
    public final ItemViewHolder holder;
    public final PasswordItem item;
    public final int position;

    public ConfirmEditClickListener(
            ItemViewHolder holder, PasswordItem item,
            int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The label picks the branch. EditModeClickListener sets it to the delete string, so that
        // text leads to deletion and any other label saves the name.
        if (holder.activity.getString(R.string.pwd_delete).equals(ItemViewHolder.getOkButton(holder).getText().toString())) {
            ItemViewHolder.confirmDeleteItem(holder, item, position);
        } else {
            // A name that is blank after trimming is not saved; the field is only cleared, e.g. "
            // " becomes empty.
            if (ItemViewHolder.getNameEdit(holder).getText().toString().trim().length() == 0) {
                ItemViewHolder.getNameEdit(holder).setText(null);
            } else {
                // The item keeps the trimmed name even if the save below does not succeed.
                item.name = ItemViewHolder.getNameEdit(holder).getText().toString().trim();
                int id = RecordDao.saveItem(item, String.valueOf(AppState.getInstance(holder.activity).getUserId()), holder.activity);
                // Only a positive id counts as saved; otherwise the row stays as it is, with the
                // button still shown.
                if (id > 0) {
                    holder.activity.setAdding(false);
                    TelviVexUtils.hideKeyboard(holder.activity, v);
                    item.id = id;
                    // Stores state 1 for this row in the activity's position map;
                    // EditModeClickListener stores 3 for a row in edit mode.
                    holder.activity.getItemStates().put(position, 1);
                    ItemViewHolder.getOkButton(holder).setVisibility(View.GONE);
                    ItemViewHolder.getOperateIcon(holder).setBackgroundResource(R.drawable.green_del);
                }
            }
        }
    }

}
