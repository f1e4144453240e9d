/*
 * Permission result callback that runs the vault fragment's cloud restore check when the helper
 * reports completion.
 */
package app.vault.safebox.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.vault.SafeboxFragment;

public class SafeboxFragmentRecoverPickupCallback implements PermissionHelper.ResultCallback {

        public final SafeboxFragment fragment;

        public SafeboxFragmentRecoverPickupCallback(SafeboxFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onComplete(PermissionHelper.PermissionResult result) {
            // This is the same check that SafeboxFragmentReceiver runs for the restore-alert
            // broadcast, and it runs without reading the result.
            SafeboxFragment.runCheckCloudRestore(fragment);
        }

        /**
         * This is empty, so flagged completions start no check.
         */
        @Override
        public void onCompleteFlagged(PermissionHelper.PermissionResult result,
                                      boolean flag) {
        }
    }
