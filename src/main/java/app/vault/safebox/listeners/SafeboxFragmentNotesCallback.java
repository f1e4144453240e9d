/*
 * Permission result callback that opens the vault fragment's notes when the helper reports
 * completion.
 */
package app.vault.safebox.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.vault.SafeboxFragment;

    public class SafeboxFragmentNotesCallback implements PermissionHelper.ResultCallback {

        public final SafeboxFragment fragment;

        public SafeboxFragmentNotesCallback(SafeboxFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onComplete(PermissionHelper.PermissionResult result) {
            // The result is not checked before opening, so the notes open on any completion.
            SafeboxFragment.runOpenNotes(fragment);
        }

        /**
         * The flagged variant has an empty body and leaves the notes closed.
         */
        @Override
        public void onCompleteFlagged(PermissionHelper.PermissionResult result,
                                      boolean flag) {
        }
    }
