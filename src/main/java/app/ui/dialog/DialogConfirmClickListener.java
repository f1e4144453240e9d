package app.ui.dialog;

import android.view.View;

import app.util.device.DialogShowingUtils;
import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.MainActivity;

public class DialogConfirmClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final CustomDialog dialog;

    public DialogConfirmClickListener(MainActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Click only calls forceShow on the dialog given at construction.
        DialogShowingUtils.forceShow(dialog);
    }
}
