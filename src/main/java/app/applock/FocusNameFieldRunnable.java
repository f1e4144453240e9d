/*
 * Posted by PwdActivityHandler half a second after it reveals the code password field; it makes
 * codePasswordView focusable, focuses it and asks the input method to show the keyboard.
 */
package app.applock;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class FocusNameFieldRunnable implements Runnable {
    public final PwdActivityHandler handler;

    public FocusNameFieldRunnable(PwdActivityHandler handler) {
        this.handler = handler;
    }

    @Override 
    public void run() {
        handler.activity.codePasswordView.setFocusable(true);
        // In touch mode requestFocus fails unless the view is focusable in touch mode.
        handler.activity.codePasswordView.setFocusableInTouchMode(true);
        handler.activity.codePasswordView.requestFocus();
        InputMethodManager imm = (InputMethodManager) handler.activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(handler.activity.codePasswordView, 0);
    }
}
