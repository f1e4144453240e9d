/*
 * Permission result callback that opens the vault fragment's password manager when the helper
 * reports completion.
 */
package app.vault.safebox.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.vault.SafeboxFragment;

    public class SafeboxFragmentPwdManagerCallback implements PermissionHelper.ResultCallback {

        public final SafeboxFragment fragment;

        public SafeboxFragmentPwdManagerCallback(SafeboxFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onComplete(PermissionHelper.PermissionResult result) {
            // The result is passed in but never read, so the manager opens on any completion.
            SafeboxFragment.runOpenPasswordManager(fragment);
        }

        /**
         * This is an empty body, so a flagged completion does not open the manager.
         */
        @Override
        public void onCompleteFlagged(PermissionHelper.PermissionResult result,
                                      boolean flag) {
        }
    }
