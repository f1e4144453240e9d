/*
 * Shows the soft keyboard for the confirmation field of the owning listener's activity.
 * ClearSuperPasswordClickListener runs it 100 ms after clearing and focusing that field.
 */
package app.account.listeners;

import java.util.TimerTask;

import app.util.SoftKeyboardUtil;
import ws.cysano.im.ui.my_account.SetSuperPasswordActivity;

/**
 * Timer task for showing confirm keyboard
 */
public class ClearSuperPasswordTask extends TimerTask {
    public final ClearSuperPasswordClickListener owner;

    public ClearSuperPasswordTask(ClearSuperPasswordClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SoftKeyboardUtil.showSoftKeyboard(SetSuperPasswordActivity.getConfirmEdit(owner.activity), owner.activity);
    }
}
