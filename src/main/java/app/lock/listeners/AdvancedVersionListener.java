/*
 * Click handler that opens the advanced-version screen, picking the vault variant of that activity
 * when the running package is the vault package. The context given at construction both builds the
 * intent and starts it.
 */
package app.lock.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.util.AppInstalledUtil;
import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;

public final class AdvancedVersionListener implements
        android.view.View.OnClickListener {
    public final Context context;

    public AdvancedVersionListener(Context com) {
        this.context = com;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, AdvancedVersionActivity.class);
        // The intent is replaced rather than changed, so this vault check alone decides which
        // activity starts.
        if (AppInstalledUtil.isVaultPackage(context)) {
            intent = new Intent(context, VaultAdvancedVersionActivity.class);
        }
        context.startActivity(intent);
    }

}
