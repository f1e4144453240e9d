package app.guide;

import android.view.View;

/**
 * Forwards a tap on the agree button to the dialog's callback, doing nothing if no callback is
 * set.
 */
public class AgreeClickListener implements View.OnClickListener {
    public final ConsentDialog dialog;

    public AgreeClickListener(ConsentDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        if (dialog.callback != null) {
            dialog.callback.onAgreeClick();
        }
    }
}
