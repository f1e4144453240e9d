package app.account.listeners;

import android.view.View;

import ws.cysano.im.ui.my_account.MyAccountActivity;

/**
 * A no-op listener to trap click events.
 */
public class NoOpAccountClickListener implements View.OnClickListener {

    private final MyAccountActivity activity;

    public NoOpAccountClickListener(MyAccountActivity activity) {
        this.activity = activity;
    }

    /**
     * The click is accepted and nothing happens, so the view stays clickable without any action.
     */
    @Override
    public void onClick(View v) {
        // Do nothing.
    }
}
