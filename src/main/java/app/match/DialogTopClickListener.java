/*
 * Forwards a tap on the dialog's top button to the builder's top listener, passing the dialog and
 * 0; create attaches it only when top text and listener are both set.
 */
package app.match;

import android.view.View;

import app.match.MatchFriendDialog.MatchFriendDialogBuilder;

public class DialogTopClickListener implements View.OnClickListener {
    public final MatchFriendDialogBuilder builder;
    public final MatchFriendDialog dialog;

    public DialogTopClickListener(MatchFriendDialogBuilder builder, MatchFriendDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        MatchFriendDialogBuilder.getTopListener(builder).onClick(dialog, 0);
    }
}
