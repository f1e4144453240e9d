package ws.cysano.im.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.applock.AppLockDataManager;
import app.broadcast.ContactsWatcher;
import app.broadcast.NetworkThread;
import app.broadcast.ServiceStarter;
import app.broadcast.ServiceThread;

/**
 * What the app's core service does besides its own work: it keeps the notification manager that
 * screens clear (notificationManager), loads the stored records on a thread and then starts
 * watching the phone's contacts (helper), and loads the locked apps on another thread.
 */
public class GenericService extends Service {
	public static NotificationManager notificationManager;
	/** Watches the phone's contacts while the service runs; null until the records are loaded. */
	public static ContactsWatcher helper;
	/** Set once the service is destroyed; guarded by this service. */
	private boolean destroyed;

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		new NetworkThread(this, new ServiceStarter(this)).start();
		new ServiceThread(this).start();
	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			destroyed = true;
			if (helper != null) {
				getContentResolver().unregisterContentObserver(helper.observer);
				helper = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** The records are loaded: starts the contacts watcher (ServiceStarter). */
	public static void startHolderFor(GenericService service) {
		service.startHolder();
	}

	/** Loads the locked apps, on the calling thread (ServiceThread). */
	public static void startLockServiceFor(GenericService service) {
		service.startLockService();
	}

	public final void startHolder() {
		synchronized (this) {
			if (!destroyed && helper == null) {
				helper = new ContactsWatcher(this);
				getContentResolver().registerContentObserver(helper.contactsUri, true, helper.observer);
			}
		}
	}

	public final void startLockService() {
		AppLockDataManager.getInstance(this).loadLockedApps();
	}
}
