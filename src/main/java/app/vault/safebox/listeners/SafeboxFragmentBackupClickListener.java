/*
 * Opens the cloud backup operation screen from the vault fragment on click, after setting its
 * pending-menu-open flag.
 */
package app.vault.safebox.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.cloud.CloudBackupOperationActivity;
import ws.cysano.im.ui.vault.SafeboxFragment;

public class SafeboxFragmentBackupClickListener implements View.OnClickListener {

    public final SafeboxFragment fragment;

    public SafeboxFragmentBackupClickListener(SafeboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SafeboxFragment.setPendingMenuOpen(fragment, true);
        // The context comes from getActivity(), so this needs the fragment to be attached to its
        // activity.
        Intent intent = new Intent(fragment.getActivity(), CloudBackupOperationActivity.class);
        // The extra matches the other album backup listeners.
        intent.putExtra("fromAlbum", true);
        fragment.startActivity(intent);
    }
}
