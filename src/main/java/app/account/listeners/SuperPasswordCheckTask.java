/*
 * Shows the soft keyboard for the password field of the owning listener's activity.
 * SuperPasswordFocusListener runs it on a Timer thread 100 ms after focusing that field.
 */
package app.account.listeners;

import java.util.TimerTask;

import app.util.SoftKeyboardUtil;
import ws.cysano.im.ui.my_account.SetSuperPasswordActivity;

/**
 * Timer task for showing password keyboard
 */
public class SuperPasswordCheckTask extends TimerTask {
    public final SuperPasswordFocusListener owner;

    public SuperPasswordCheckTask(SuperPasswordFocusListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SoftKeyboardUtil.showSoftKeyboard(SetSuperPasswordActivity.getPasswordEdit(owner.activity), owner.activity);
    }
}
