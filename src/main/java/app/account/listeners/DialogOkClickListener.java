/*
 * Click handler for the OK button of the empty-password notice; it asks the owning activity to
 * show warning dialog 5.
 */
package app.account.listeners;

import android.view.View;

public class DialogOkClickListener implements View.OnClickListener {
    public final OldPasswordCheckClick parent;

    public DialogOkClickListener(OldPasswordCheckClick parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        this.parent.activity.showWarningDialog(5);
    }
}
