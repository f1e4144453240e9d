package app.ui.dialog;

import android.view.View;
import android.widget.EditText;

import app.chat.emoticon.NetworkErrorHelper;
import app.util.device.DialogShowingUtils;
import app.ui.dialog2.CustomDialog;
import app.util.StringUtil;

import ws.cysano.im.ui.MainActivity;

public class PasswordSubmitClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final CustomDialog dialog;

    public PasswordSubmitClickListener(MainActivity activity, EditText input, CustomDialog dialog) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String pwd = input.getText().toString();
        // Stored before the emptiness check, so an empty entry replaces any earlier password.
        MainActivity.setSuperPassword(activity, pwd);
        if (!StringUtil.isEmpty(MainActivity.getSuperPassword(activity))) {
            // Without network, none of the dialog calls below run.
            if (NetworkErrorHelper.checkNetwork(activity)) {
                // Set before sendEmailVerify so SuperPasswordReceiver accepts the reply broadcast.
                MainActivity.setLockVerified(activity, true);
                MainActivity.getMenuController(activity).show();
                activity.sendEmailVerify(MainActivity.getSuperPassword(activity));
                DialogShowingUtils.forceShow(dialog);
            }
        } else {
            // Empty input takes this path instead of sending a verification.
            DialogShowingUtils.forceHide(dialog);
        }
    }
}
