package app.im.common.ui.friends;

import android.text.Editable;
import android.text.TextWatcher;

import ws.cysano.im.ui.friends.SearchFriendActivity;

/**
 * The search-by-id field: the search button works only while the trimmed id is not empty.
 */
public class SearchFriendTextWatcher implements TextWatcher {
	public final SearchFriendActivity activity;

	public SearchFriendTextWatcher(SearchFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean hasId = s.toString().trim().length() > 0;
		if (activity.searchLayout != null) {
			activity.searchLayout.setEnabled(hasId);
		}
		if (activity.searchImageView != null) {
			activity.searchImageView.setEnabled(hasId);
		}
	}
}
