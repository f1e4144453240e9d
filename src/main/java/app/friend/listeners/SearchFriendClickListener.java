/*
 * Click listener that waits 100 ms on a one-shot Timer thread and then shows the soft keyboard for
 * the search box through SearchFriendTimerTask.
 */
package app.friend.listeners;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import ws.cysano.im.ui.friends.SearchFriendActivity;

public class SearchFriendClickListener implements View.OnClickListener {

    public final SearchFriendActivity activity;

    public SearchFriendClickListener(SearchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final Timer timer = new Timer();
        final SearchFriendTimerTask task = new SearchFriendTimerTask(this);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The finally block cancels the timer even if the task throws, so each click's
                // Timer thread ends after its single run.
                try {
                    task.run();
                } finally {
                    timer.cancel();
                }
            }
        }, 100);
    }
}
