/*
 * Copies the number from the fragment's user profile to the system clipboard as text, and does
 * nothing while no profile is loaded.
 */
package app.friends.listeners;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import ws.cysano.im.ui.newfriends.FriendFragment;

/**
 * Copies the profile number into the clipboard.
 */
public class CopyFriendNumberListener implements View.OnClickListener {
    public final FriendFragment fragment;

    public CopyFriendNumberListener(FriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (FriendFragment.getUserProfile(fragment) == null) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Concatenating with an empty string turns the number into text, whatever its type.
        clipboard.setText(FriendFragment.getUserProfile(fragment).number + "");
    }
}
