/*
 * Connects the vault activity to the core service once it is bound. The binder is stored on the
 * activity, the service is taken from the binder only if the activity holds none yet, and the
 * activity's handler is then registered as the service's UI handler. That lets the service post
 * messages back to the activity.
 */
package app.vault.safebox.listeners;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.util.Logger;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.vault.SafeboxActivity;

public class SafeboxActivityServiceConnection implements ServiceConnection {

    public final SafeboxActivity activity;

    public SafeboxActivityServiceConnection(SafeboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Binders of any other type are ignored, and the activity's binder and service stay
        // unchanged.
        if ((binder instanceof CMCoreService.ServiceBinder)) {
            SafeboxActivity
                    .accessSetServiceBinder(activity, (CMCoreService.ServiceBinder) binder);

            // A service that is already stored is kept and not replaced by the binder's.
            if (SafeboxActivity.accessService(activity) == null)
                SafeboxActivity
                        .accessSetService(activity, SafeboxActivity.accessServiceBinder(activity).getService());
            if (SafeboxActivity.accessService(activity) != null)
                SafeboxActivity.accessService(activity).setUiHandler(
                        SafeboxActivity.accessHandler(activity));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // This only logs; the stored binder and service are not cleared.
        Logger.info(SafeboxActivity.logTag, "service connection disconnected");
    }
}
