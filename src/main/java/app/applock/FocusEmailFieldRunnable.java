/*
 * Posted by PwdActivityHandler half a second after it reveals the picture password field; it makes
 * picturePasswordView focusable, focuses it and asks the input method to show the keyboard.
 */
package app.applock;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class FocusEmailFieldRunnable implements Runnable {
    public final PwdActivityHandler handler;

    public FocusEmailFieldRunnable(PwdActivityHandler handler) {
        this.handler = handler;
    }

    @Override 
    public void run() {
        handler.activity.picturePasswordView.setFocusable(true);
        // In touch mode requestFocus fails unless the view is focusable in touch mode.
        handler.activity.picturePasswordView.setFocusableInTouchMode(true);
        handler.activity.picturePasswordView.requestFocus();
        InputMethodManager imm = (InputMethodManager) handler.activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(handler.activity.picturePasswordView, 0);
    }
}
