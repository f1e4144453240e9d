/*
 * Shared click handler for the three buttons of a MessageDialog. It maps the clicked view's id to
 * the matching optional listener stored on the dialog, runs that listener if one is set, and then
 * dismisses the dialog.
 */
package app.lock.listeners;

import android.view.View;

import ws.cysano.sentry.R;

public class DialogButtonListener implements View.OnClickListener {
    public final MessageDialog dialog;

    public DialogButtonListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOne:
                // The caller's listener runs before dismiss, so it still sees the dialog open;
                // with no listener the button just closes the dialog.
                if (MessageDialog.getOneListener(dialog) != null) {
                    MessageDialog.getOneListener(dialog).onClick(v);
                }
                dialog.dismiss();
                break;
            case R.id.btnTwo:
                if (MessageDialog.getTwoListener(dialog) != null) {
                    MessageDialog.getTwoListener(dialog).onClick(v);
                }
                dialog.dismiss();
                break;
            case R.id.btnThree:
                if (MessageDialog.getThreeListener(dialog) != null) {
                    MessageDialog.getThreeListener(dialog).onClick(v);
                }
                dialog.dismiss();
                break;
            // Clicks from views with any other id neither run a listener nor dismiss.
            default:
                break;
        }
    }
}
