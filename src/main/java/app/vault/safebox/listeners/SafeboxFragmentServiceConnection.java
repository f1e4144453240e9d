/*
 * Connects the vault fragment to the core service once it is bound. The binder is stored on the
 * fragment, the service is taken from it only if the fragment holds none yet, and the fragment's
 * handler is then set as the service's UI handler. That lets service messages reach the fragment.
 */
package app.vault.safebox.listeners;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.util.Logger;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.vault.SafeboxFragment;

public class SafeboxFragmentServiceConnection implements ServiceConnection {

    public final SafeboxFragment fragment;

    public SafeboxFragmentServiceConnection(SafeboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Binders of other types are ignored, and the fragment's binder and service stay
        // unchanged.
        if ((binder instanceof CMCoreService.ServiceBinder)) {
            SafeboxFragment
                    .setCloudServiceCallback(fragment, (CMCoreService.ServiceBinder) binder);
            // A service that is already stored is kept rather than replaced.
            if (SafeboxFragment.getCloudService(fragment) == null)
                SafeboxFragment.setCloudService(fragment, SafeboxFragment.getCloudServiceCallback(fragment)
                        .getService());
            if (SafeboxFragment.getCloudService(fragment) != null)
                SafeboxFragment.getCloudService(fragment)
                        .setUiHandler(SafeboxFragment.getHandler(fragment));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // This only logs; the stored binder and service are not cleared on disconnect.
        Logger.info("SafeboxFragment", "service connection disconnected");
    }
}
