/*
 * Forwards a tap on the dialog's bottom button to the builder's bottom listener, passing the
 * dialog and 0; create attaches it only when bottom text and listener are both set.
 */
package app.match;

import android.view.View;

import app.match.MatchFriendDialog.MatchFriendDialogBuilder;

public class DialogBottomClickListener implements View.OnClickListener {
    public final MatchFriendDialogBuilder builder;
    public final MatchFriendDialog dialog;

    public DialogBottomClickListener(MatchFriendDialogBuilder builder, MatchFriendDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        MatchFriendDialogBuilder.getBottomListener(builder).onClick(dialog, 0);
    }
}
