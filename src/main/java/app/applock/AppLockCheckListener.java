/*
 * Handles a tap on one row's checkbox in the app lock manager list: it looks up that row's package
 * name, asks the activity to change the app's lock state, and keeps the holder's per-row checked
 * list in step with the box.
 */
package app.applock;

import android.view.View;
import android.widget.CheckBox;

import ws.cysano.im.ui.applockmanager.AppLockManagerActivity;

public class AppLockCheckListener implements View.OnClickListener {
    public final AppLockManagerActivity.ItemHolder holder;
    public final int position;

    public AppLockCheckListener(AppLockManagerActivity.ItemHolder itemHolder, int position) {
        this.holder = itemHolder;
        this.position = position;
    }

    @Override 
    public void onClick(View view) {
        AppLockManagerActivity activity = (AppLockManagerActivity) holder.activity;
        String packageName = (String) holder.outer.appList.get(position).get(
                "ItempackageName");
        CheckBox checkBox = (CheckBox) view;
        boolean checkedState = checkBox.isChecked();
        // Revert the checkbox when the lock state could not be changed
        if (!activity.updateLockState(packageName, checkedState)) {
            checkBox.setChecked(!checkedState);
        }
        // Stores the box's final state, after any revert, so checkedStates matches what the row
        // shows.
        holder.checkedStates.set(position, checkBox.isChecked());
    }
}
