/*
 * Sets the search hint text and swaps the search hint layout for the search icon whenever the
 * search box's focus changes.
 */
package app.contacts.handler;

import android.view.View;

import ws.cysano.im.ui.contacts.ImportContactsActivity;
import ws.cysano.sentry.R;

public class ImportContactsFocusChangeListener implements android.view.View.OnFocusChangeListener {
    public final ImportContactsActivity activity;

    public ImportContactsFocusChangeListener(ImportContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(android.view.View v, boolean hasFocus) {
            // The hasFocus flag is not checked, so the same three changes run both when focus is
            // gained and when it is lost.
            activity.searchHolder.editText.setHint(activity.getResources().getString(R.string.friends_search_hint));
            ImportContactsActivity.getSearchHintLayout(activity).setVisibility(View.GONE);
            ImportContactsActivity.getSearchIcon(activity).setVisibility(View.VISIBLE);
    }
}
