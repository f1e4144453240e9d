/*
 * Opens the cloud backup expired screen from the vault fragment on click, after setting its
 * pending-menu-open flag.
 */
package app.vault.safebox.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.cloud.CloudBackupExpiredActivity;
import ws.cysano.im.ui.vault.SafeboxFragment;

public class SafeboxFragmentExpiredClickListener implements View.OnClickListener {

    public final SafeboxFragment fragment;

    public SafeboxFragmentExpiredClickListener(SafeboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SafeboxFragment.setPendingMenuOpen(fragment, true);
        // No extra is attached, unlike the backup operation listeners, and the context needs the
        // fragment to be attached.
        Intent intent = new Intent(fragment.getActivity(), CloudBackupExpiredActivity.class);
        fragment.startActivity(intent);
    }
}
