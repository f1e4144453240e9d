/*
 * Permission result callback that opens the vault fragment's photos when the helper reports
 * completion.
 */
package app.vault.safebox.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.vault.SafeboxFragment;

public class SafeboxFragmentPhotosCallback implements PermissionHelper.ResultCallback {

    public final SafeboxFragment fragment;

    public SafeboxFragmentPhotosCallback(SafeboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // This opens the photos without reading the result.
        SafeboxFragment.runOpenPhotos(fragment);
    }

    /**
     * The flagged variant does nothing, so the photos are not opened.
     */
    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result,
                                  boolean flag) {
    }
}
