/*
 * Opens the cloud plan subscription screen for one product from the vault fragment on click, after
 * setting its pending-menu-open flag.
 */
package app.vault.safebox.listeners;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.cloud.CloudPlanSubscribeActivity;
import ws.cysano.im.ui.vault.SafeboxFragment;

public class SafeboxFragmentSubscribeClickListener implements View.OnClickListener {

    public final SafeboxFragment fragment;
    /**
     * This value is fixed at construction and passed unchanged as the productId extra; a null
     * value is sent as a null extra.
     */
    public final String productId;

    public SafeboxFragmentSubscribeClickListener(SafeboxFragment fragment, String productId) {
        this.fragment = fragment;
        this.productId = productId;
    }

    @Override
    public void onClick(View view) {
        SafeboxFragment.setPendingMenuOpen(fragment, true);
        Intent intent = new Intent(fragment.getActivity(), CloudPlanSubscribeActivity.class);
        intent.putExtra("productId", productId);
        // Starting for a result through the fragment returns the outcome to this fragment's
        // onActivityResult under request code 101.
        fragment.startActivityForResult(intent, 101);
    }
}
