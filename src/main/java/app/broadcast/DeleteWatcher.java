/*
 * Process-wide holder of three FileObservers, for the hidden, images and app directories, each
 * watching DELETE and DELETE_SELF. The observers reach its shared user id string, last delete time
 * and delete count through the static helpers. getInstance creates the one instance lazily.
 * CallInterceptor starts and stops all observers together through startWatching and stopWatching.
 */
package app.broadcast;

import android.os.FileObserver;

import app.core.AppState;
import app.model.net.AppPaths;
import app.profile.UserProfile;

public class DeleteWatcher {
	public FileObserver hiddenObserver;
	public FileObserver imagesObserver;
	public FileObserver cysanoObserver;
	
	//continuous delete 
	public long lastDeleteTime = 0;
	public int deleteCount = 0;
	/**
	 * Stays null if AppState has no instance when the watcher is built.
	 */
	public String userIdString;
	
	public static DeleteWatcher instance = null;
	public static DeleteWatcher getInstance(){
		if(instance == null){
			instance = new DeleteWatcher();
		}
		return instance;
	}
	
	public void startWatching(){
		// Null checks let start and stop run even if observer creation was skipped.
		if(hiddenObserver !=null){
			hiddenObserver.startWatching();
		}
		if(imagesObserver!=null){
			imagesObserver.startWatching();
		}
		if(cysanoObserver != null){
			cysanoObserver.startWatching();
		}
	}
	
	public void stopWatching(){
		if(hiddenObserver !=null){
			hiddenObserver.stopWatching();
		}
		if(imagesObserver!=null){
			imagesObserver.stopWatching();
		}
		if(cysanoObserver != null){
			cysanoObserver.stopWatching();
		}
	}
	
	public void createObservers(){
		hiddenObserver = new HiddenDirObserver(DeleteWatcher.this, AppPaths.HIDDEN_DIR, FileObserver.DELETE | FileObserver.DELETE_SELF);
		imagesObserver = new ImagesDirObserver(DeleteWatcher.this,AppPaths.IMAGES_DIR, FileObserver.DELETE | FileObserver.DELETE_SELF);
		cysanoObserver = new CysanoDirObserver(DeleteWatcher.this, AppPaths.CYSANO_DIR, FileObserver.DELETE | FileObserver.DELETE_SELF);
	}
	public DeleteWatcher(){
		AppState state = AppState.getInstance();
		if(state != null){
			// When AppState exists, an account must already be set, or reading publicUserId fails.
			UserProfile user = state.getAccount();
			userIdString = String.valueOf(user.publicUserId);
		}
		createObservers();
	}
	
	//helper methods for the observer classes
	public static String getUserIdString(DeleteWatcher deleteWatcher) {
		return deleteWatcher.userIdString;
	}

	public static long getLastDeleteTime(DeleteWatcher deleteWatcher) {
		return deleteWatcher.lastDeleteTime;
	}

	public static int getDeleteCount(DeleteWatcher deleteWatcher) {
		return deleteWatcher.deleteCount;
	}
	public static int incrementDeleteCount(DeleteWatcher deleteWatcher) {
		// Post-increment, so the returned value is the count before adding one.
		return deleteWatcher.deleteCount++;
	}
	public static long setLastDeleteTime(DeleteWatcher deleteWatcher, long time) {
		deleteWatcher.lastDeleteTime = time;
		return time;
	}
	public static int setDeleteCount(DeleteWatcher deleteWatcher, int countZero) {
		deleteWatcher.deleteCount = countZero;
		return countZero;
	}
	

}
