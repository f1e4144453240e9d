/*
 * Permission callback for the fragment's camera action: completion runs the camera step and
 * ignores the flagged variant.
 */
package app.chat.listener;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;

/**
 * Result callback for the camera action in ChatFragment.
 */
public class FragmentConfirmListener implements PermissionHelper.ResultCallback {

    public final ChatFragment fragment;

    public FragmentConfirmListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result argument is not inspected, so the camera step runs whatever the result holds.
        ChatFragment.onCameraClickOf(fragment);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean flagged) {
        // Not used
    }
}
