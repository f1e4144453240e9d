/*
 * Permission result callback that opens the vault fragment's lock page when the helper reports
 * completion.
 */
package app.vault.safebox.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.vault.SafeboxFragment;

public class SafeboxFragmentLockPageCallback implements PermissionHelper.ResultCallback {

    public final SafeboxFragment fragment;

    public SafeboxFragmentLockPageCallback(SafeboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The result is not inspected.
        SafeboxFragment.openLockPage(fragment);
    }

    /**
     * The flagged completion variant has an empty body, so it opens nothing.
     */
    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result,
                                  boolean flag) {
    }
}
