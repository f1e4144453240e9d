/*
 * Permission result callback that runs the vault fragment's menu button action when the helper
 * reports completion.
 */
package app.vault.safebox.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.vault.SafeboxFragment;

public class SafeboxFragmentMenuButtonCallback implements PermissionHelper.ResultCallback {

    public final SafeboxFragment fragment;

    public SafeboxFragmentMenuButtonCallback(SafeboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result argument is ignored; the action runs on any completion.
        SafeboxFragment.menuButtonOnclick(fragment);
    }

    /**
     * This is a no-op, so flagged completions do not trigger the menu action.
     */
    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result,
                                  boolean flag) {
    }
}
