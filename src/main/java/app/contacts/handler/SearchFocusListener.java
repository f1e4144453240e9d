/*
 * Focus handler for the select-contact search field that sets the search hint, hides the hint
 * layout and shows the search icon.
 */
package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.SelectContactActivity;
import ws.cysano.sentry.R;

/**
 * Listener for search focus change.
 */
public class SearchFocusListener implements View.OnFocusChangeListener {
    public final SelectContactActivity activity;

    public SearchFocusListener(SelectContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // hasFocus is not read, so the same changes happen when focus is gained and when it is
        // lost.
        activity.searchHeader.editText.setHint(activity.getResources().getString(R.string.friends_search_hint));
        SelectContactActivity.getSearchHintLayout(activity).setVisibility(View.GONE);
        SelectContactActivity.getSearchImage(activity).setVisibility(View.VISIBLE);
    }
}
