/*
 * Text watcher that reacts only after each edit: it stores the trimmed search text on the
 * activity, shows or hides the clear button and hint, and either starts a search or resets the
 * results.
 */
package app.friends.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.util.DateTextUtil;

import ws.cysano.im.ui.newfriends.SearchContactFriendActivity;

public class SearchTextWatcher2 implements TextWatcher {

    public final SearchContactFriendActivity activity;

    public SearchTextWatcher2(SearchContactFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming means "  ab " is stored and searched as "ab", and whitespace-only input counts
        // as empty.
        SearchContactFriendActivity.setSearchText(activity, s.toString().trim());
        if (DateTextUtil.isEmpty(SearchContactFriendActivity.getSearchText(activity))) {
            SearchContactFriendActivity.getClearButton(activity).setVisibility(View.GONE);
            SearchContactFriendActivity.getHintView(activity).setVisibility(View.GONE);
        } else {
            // The hint is hidden for empty text but not made visible again here.
            SearchContactFriendActivity.getClearButton(activity).setVisibility(View.VISIBLE);
        }
        if (!DateTextUtil.isEmpty(SearchContactFriendActivity.getSearchText(activity))) {
            SearchContactFriendActivity.startSearch(activity, SearchContactFriendActivity.getSearchText(activity));
        } else {
            SearchContactFriendActivity.refreshAfterSearch(activity);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
