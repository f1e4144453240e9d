/*
 * Handles a choice in an option list on the chat screen. Only the choice at index 0 acts: it shows
 * a confirmation dialog whose Yes button is bound to a ChatHeaderClickListener built from this
 * listener and whose No button has no listener.
 */
package app.chat.listener;

import android.content.DialogInterface;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;
import ws.cysano.sentry.R;

/**
 * Listener that shows the delete confirmation dialog when the first option is chosen.
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {

    public final ChatActivity activity;

    public DeleteConfirmListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Other indices fall through with no effect.
        if (i == 0) {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setTitle(R.string.chat_long_click_delete_msg_confirm_title);
            dialog.showMessageResource(R.string.chat_long_click_delete_msg_confirm_content_mix);
            // Yes is placed on the negative button and carries the action; No sits on the positive
            // button.
            dialog.setNegativeButton(R.string.yes, new ChatHeaderClickListener(this));
            dialog.setPositiveButton(R.string.no, null);
            dialog.show();
        }
    }
}
