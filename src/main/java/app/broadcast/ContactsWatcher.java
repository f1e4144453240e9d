/*
 * Watches the device contacts table through a ContentObserver whose onChange only logs, adding a
 * second log line when the app-process check returns false. init, run from the constructor, builds
 * the observer and caches the contacts content URI and the AppState instance. onStart and onStop
 * have empty bodies, so activityStarted, activityStopped, startHolder and initNotificationManager,
 * which only call them, change nothing.
 */
package app.broadcast;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import app.core.AppState;
import app.util.ActivityStateUtil;
import app.util.Logger;

public class ContactsWatcher {
	public ContactsObserver observer;
    //用来存储外部的Uri
    public Uri contactsUri;
    public Context context;
    public ContactsWatcher(Context context) {
        this.context = context;
        init();
    }

    public final void init() {
    	// new Handler() with no arguments binds to the Looper of the calling thread, so the
    	// constructor must run on a thread that has one, such as the main thread; Android throws
    	// otherwise, and change callbacks are delivered on that thread.
    	observer = new ContactsObserver(context, new Handler());
    	contactsUri = ContactsContract.Contacts.CONTENT_URI;
    	appState = AppState.getInstance(context);
    }
    
    public void onStart() {
    }
    
    public static int count = 0;
    public AppState appState;  
    class ContactsObserver extends ContentObserver { 
        public Context context;
        public ContactsObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;
        }
        
    	@Override
    	public boolean deliverSelfNotifications() {
    		return super.deliverSelfNotifications();
    	}

    	@Override 
    	public void onChange(boolean selfChange) {
    		Logger.info("ContactsManager", "--------------------contacts-----onChange----------");
    		boolean appRunning = ActivityStateUtil.isAppProcessRunning(context, "ContactsManager");
    		if (!appRunning) {
				Logger.info("ContactsManager", "--------------------可信在前台，不处理联系人库表的变化,-----onChange----------");
			}
    	}
    } 

    public void onStop () {
    }

    /** A contacts screen is showing: watching pauses, as AddContactsActivity pauses it. */
    public void activityStarted() {
        onStop();
    }

    public void activityStopped() {
        onStart();
    }

    public void startHolder() {
        onStop();
    }

    public void initNotificationManager() {
        onStart();
    }
}
