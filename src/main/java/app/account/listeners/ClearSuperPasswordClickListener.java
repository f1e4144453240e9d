package app.account.listeners;

import android.view.View;

import java.util.Timer;

import ws.cysano.im.ui.my_account.SetSuperPasswordActivity;

/**
 * Click listener for clear EditText
 */
public class ClearSuperPasswordClickListener implements View.OnClickListener {
    public final SetSuperPasswordActivity activity;

    public ClearSuperPasswordClickListener(SetSuperPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SetSuperPasswordActivity.getConfirmEdit(activity).setText("");
        SetSuperPasswordActivity.getConfirmEdit(activity).requestFocus();
        Timer timer = new Timer();
        timer.schedule(new ClearSuperPasswordTask(this), 100L);
    }
}
