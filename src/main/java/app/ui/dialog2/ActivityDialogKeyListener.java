package app.ui.dialog2;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class ActivityDialogKeyListener implements DialogInterface.OnKeyListener {
    public final ActivityListDialog dialog;

    public ActivityDialogKeyListener(ActivityListDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Same rule as ListDialogKeyListener: the first key event only arms the counter; after that
     * any ACTION_UP cancels, and back always cancels. Returning false keeps the default key
     * handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        ActivityListDialog.incrementClickCount(this.dialog);
        if (ActivityListDialog.getClickCount(this.dialog) > 1)
        {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                this.dialog.cancel();
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dialog.cancel();
        }

        return false;
    }
}
