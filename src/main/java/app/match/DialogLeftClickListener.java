/*
 * Forwards a tap on the dialog's left button to the builder's left listener, passing the dialog
 * and 0; create attaches it only when all four left/right fields are set.
 */
package app.match;

import android.view.View;

import app.match.MatchFriendDialog.MatchFriendDialogBuilder;

public class DialogLeftClickListener implements View.OnClickListener {
    public final MatchFriendDialogBuilder builder;
    public final MatchFriendDialog dialog;

    public DialogLeftClickListener(MatchFriendDialogBuilder builder, MatchFriendDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        MatchFriendDialogBuilder.getLeftListener(builder).onClick(dialog, 0);
    }
}
