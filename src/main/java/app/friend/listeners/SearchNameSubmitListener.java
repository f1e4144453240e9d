/*
 * Saves a typed name onto the searched friend, accepts the friend and closes the search result
 * screen.
 */
package app.friend.listeners;

import android.view.View;
import android.widget.EditText;

import app.util.CompatStringUtil;
import app.util.DateTextUtil;

import ws.cysano.im.ui.friends.SearchResultActivity;

public class SearchNameSubmitListener implements View.OnClickListener {
    public final SearchResultActivity activity;
    public final EditText text;

    public SearchNameSubmitListener(SearchResultActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        String name = text.getText().toString().trim();
        // Input is trimmed first, so blank input counts as empty and the click does nothing,
        // leaving the screen open.
        if (!DateTextUtil.isEmpty(name)) {
            SearchResultActivity.getSearchedFriend(activity).reserveName = name;
            // sortKey is derived from the same trimmed name through convertTextAlt. Both fields
            // are set before callAcceptFriend runs.
            SearchResultActivity.getSearchedFriend(activity).sortKey = CompatStringUtil.convertTextAlt(name);

            SearchResultActivity.callAcceptFriend(activity);

            activity.finish();
        }
    }
}
