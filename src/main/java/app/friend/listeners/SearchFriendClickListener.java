package app.friend.listeners;

import android.view.View;

import java.util.Timer;

import ws.cysano.im.ui.friends.SearchFriendActivity;

public class SearchFriendClickListener implements View.OnClickListener {

    public final SearchFriendActivity activity;

    public SearchFriendClickListener(SearchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each click creates a new Timer and asks for the keyboard 100 ms later.
        Timer timer = new Timer();
        timer.schedule(new SearchFriendTimerTask(this), 100);
    }
}
