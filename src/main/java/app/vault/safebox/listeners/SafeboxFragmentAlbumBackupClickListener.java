/*
 * Sets the vault fragment's pending-menu-open flag and then opens the cloud backup operation
 * screen when a view is clicked, with the same album extra as the activity listeners.
 */
package app.vault.safebox.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.cloud.CloudBackupOperationActivity;
import ws.cysano.im.ui.vault.SafeboxFragment;

public class SafeboxFragmentAlbumBackupClickListener implements View.OnClickListener {

    public final SafeboxFragment fragment;

    public SafeboxFragmentAlbumBackupClickListener(SafeboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SafeboxFragment.setPendingMenuOpen(fragment, true);
        // The fragment's host activity is the intent's context, so the click must arrive while the
        // fragment is attached.
        Intent intent = new Intent(fragment.getActivity(), CloudBackupOperationActivity.class);
        intent.putExtra("fromAlbum", true);
        fragment.startActivity(intent);
    }
}
