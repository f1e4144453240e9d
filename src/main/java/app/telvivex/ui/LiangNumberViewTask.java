/*
 * Runnable posted by CodeListTask that switches the selection screen from its search state to the
 * phone list, reaching the activity through the task's owner and handing the task's codes to the
 * adapter.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateSelectLiangNumberActivity;

/**
 * Shows the phone list and hands the codes to the phone adapter
 */
public class LiangNumberViewTask implements Runnable{

    public final CodeListTask task;

    public LiangNumberViewTask(CodeListTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The description and tip layouts share this one value, so they are always hidden
        // together.
        int displayView= View.GONE;
        PrivateSelectLiangNumberActivity.getSearchButton(task.owner.activity).setVisibility(View.GONE);
        PrivateSelectLiangNumberActivity.getPhoneLayout(task.owner.activity).setVisibility(View.VISIBLE);
        PrivateSelectLiangNumberActivity.getDescLayout(task.owner.activity).setVisibility(displayView);
        PrivateSelectLiangNumberActivity.getTipLayout(task.owner.activity).setVisibility(displayView);
        // The adapter gets the task's codes list after every entry in it was flagged sent.
        PrivateSelectLiangNumberActivity.getPhoneAdapter(task.owner.activity).setCountryCodes(task.codes);
    }
}
