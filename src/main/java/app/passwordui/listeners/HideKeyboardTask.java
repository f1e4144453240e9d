/*
 * Hides the keyboard for the field of the EditClickListener that scheduled it, reading the
 * activity and the field when it runs.
 */
package app.passwordui.listeners;

import app.util.TelviVexUtils;

public class HideKeyboardTask implements Runnable {
    public final EditClickListener source;

    public HideKeyboardTask(EditClickListener source) {
        this.source = source;
    }

    @Override
    public void run() {
        TelviVexUtils.hideKeyboard(source.activity, source.editText);
    }
}
