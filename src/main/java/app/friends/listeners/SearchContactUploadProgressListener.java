/*
 * Mirrors contact upload progress on the search screen's progress bar and posts handler messages.
 * It sends -11 after 1000 on every update, and on completion it also saves isUploadFinish and
 * sends -10 after 1500.
 */
package app.friends.listeners;

import app.login.listeners.ContactUploadThread;
import app.telvivex.db.SettingPrefs;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class SearchContactUploadProgressListener implements ContactUploadThread.UploadProgressListener {

    public final SearchContactFriendActivity activity;

    public SearchContactUploadProgressListener(SearchContactFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int progress, int max) {
        // The bar's maximum is reset only when the reported max changes.
        if (SearchContactFriendActivity.getProgressBar(activity).getMax() != max) {
            SearchContactFriendActivity.getProgressBar(activity).setMax(max);
        }

        SearchContactFriendActivity.getProgressBar(activity).setProgress(progress);
        // Progress at or beyond max counts as done, so 120 of 100 also finishes.
        if (progress == max || progress > max) {
            SettingPrefs.putBoolean2("isUploadFinish", true, activity);
            SearchContactFriendActivity.getHandler(activity).sendEmptyMessageDelayed(-10, 1500);
        }
        SearchContactFriendActivity.getHandler(activity).sendEmptyMessageDelayed(-11, 1000);

    }

}
