/*
 * Forwards a click to the static refresh method of the vault guide adapter it holds.
 */
package k.a.a.l.guide;

import android.view.View;

import ws.cysano.im.ui.guide_page_new.GuidePageNewVaultAdapter;

public class VaultAdapterClickListener implements View.OnClickListener {

    public final GuidePageNewVaultAdapter vaultAdapter;

    public VaultAdapterClickListener(GuidePageNewVaultAdapter vaultAdapter) {
        this.vaultAdapter = vaultAdapter;
    }

    @Override
    public void onClick(View v) {
        GuidePageNewVaultAdapter.refreshAdapter(vaultAdapter);
    }
}
