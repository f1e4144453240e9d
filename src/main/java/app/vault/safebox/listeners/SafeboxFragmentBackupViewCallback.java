/*
 * Permission result callback that refreshes the vault fragment's backup view when the helper
 * reports completion.
 */
package app.vault.safebox.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.vault.SafeboxFragment;

    public class SafeboxFragmentBackupViewCallback implements PermissionHelper.ResultCallback {

        public final SafeboxFragment fragment;

        public SafeboxFragmentBackupViewCallback(SafeboxFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onComplete(PermissionHelper.PermissionResult result) {
            // The result is not examined, so the view refreshes on any completion.
            fragment.refreshBackupView();
        }

        /**
         * Completions reported through the flagged variant do nothing, so the view is left
         * unchanged.
         */
        @Override
        public void onCompleteFlagged(PermissionHelper.PermissionResult result,
                                      boolean flag) {
        }
    }
