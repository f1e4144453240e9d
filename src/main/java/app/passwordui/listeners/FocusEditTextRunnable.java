/*
 * Runnable that, when run, makes the given edit text focusable, including in touch mode, and asks
 * for focus on it.
 */
package app.passwordui.listeners;

import android.widget.EditText;

import ws.cysano.im.ui.passwordmanager.PasswordManagerActivity;

public class FocusEditTextRunnable implements Runnable {
    public final PasswordManagerActivity activity;
    public final EditText editText;

    public FocusEditTextRunnable(PasswordManagerActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void run() {
        editText.setFocusable(true);
        editText.requestFocus();
        editText.setFocusableInTouchMode(true);
    }
}
