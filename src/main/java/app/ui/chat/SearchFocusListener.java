/*
 * Switches the picker's search bar into its editing look when the field gains focus. It sets the
 * search hint, hides the placeholder hint layout and shows the search icon. Losing focus changes
 * nothing, so the editing look stays.
 */
package app.ui.chat;

import android.view.View;

import ws.cysano.im.ui.chat.ChooseChatContactsActivity;
import ws.cysano.sentry.R;

public class SearchFocusListener implements View.OnFocusChangeListener {

	public final ChooseChatContactsActivity activity;

	public SearchFocusListener(ChooseChatContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View arg0, boolean hasFocus) {
		if (hasFocus) {
			activity.searchBarHolder.searchEdit.setHint(activity.getResources().getString(R.string.friends_search_hint));
			ChooseChatContactsActivity.getSearchHintLayout(activity).setVisibility(View.GONE);
			ChooseChatContactsActivity.getSearchImageView(activity).setVisibility(View.VISIBLE);
		}
	}

}
