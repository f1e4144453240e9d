/*
 * Hides the keyboard for the edit text of the EditFocusListener that posted it.
 */
package app.passwordui.listeners;

import app.util.TelviVexUtils;

public class HideKeyboardRunnable implements Runnable {
    public final EditFocusListener focusListener;

    public HideKeyboardRunnable(EditFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void run() {
        // The activity and the field are both read from the listener when this runs.
        TelviVexUtils.hideKeyboard(focusListener.activity, focusListener.editText);
    }
}
