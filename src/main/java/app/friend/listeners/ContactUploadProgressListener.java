/*
 * Upload progress callback that, once the reported count reaches the total, marks the contact
 * upload finished in settings and asks the search activity to refresh half a second later.
 */
package app.friend.listeners;

import app.login.listeners.ContactUploadThread;
import app.telvivex.db.SettingPrefs;

import ws.cysano.im.ui.friends.SearchFriendActivity;

public class ContactUploadProgressListener implements ContactUploadThread.UploadProgressListener {

    public final SearchFriendActivity activity;

    public ContactUploadProgressListener(SearchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int progress, int total) {
        if ((progress == total) || (progress > total)) {
            SettingPrefs.putBoolean2("isUploadFinish", true, activity);
            // 0x1111 is 4369, the what value SearchFriendHandler answers by reloading matched
            // friends.
            SearchFriendActivity.getHandler(activity).sendEmptyMessageDelayed(0x1111, 500L);
        }
    }
}
