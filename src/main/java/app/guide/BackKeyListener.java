/*
 * Intercepts key events on the consent dialog.
 */
package app.guide;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class BackKeyListener implements DialogInterface.OnKeyListener {
    public final ConsentDialog dialog;

    public BackKeyListener(ConsentDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true marks a non-repeated back key event as handled, so the dialog does not
        // act on it.
        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
    }
}
