/*
 * Drives the search screen from its input box. After each edit the text is stored on the activity;
 * non-empty text starts a SearchTask with it, marks the result adapter as searching and filters
 * it, while empty text clears the searching mark and recreates the adapter. With no result adapter
 * nothing beyond storing the text happens.
 */
package app.chat.listener;

import android.text.Editable;
import android.text.TextWatcher;

import ws.cysano.im.ui.chat.nativechat.ChatActivitySearchActivity;

/**
 * Listener for text changes in the search input box.
 */
public class SearchTextWatcher implements TextWatcher {

    public final ChatActivitySearchActivity activity;

    public SearchTextWatcher(ChatActivitySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // not used
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Stored first, so the reads below and the search task all see this edit's text.
        ChatActivitySearchActivity.setSearchContent(activity, editable.toString());
        if (!"".equals(ChatActivitySearchActivity.getSearchContent(activity))) {
            // should search
            if (ChatActivitySearchActivity.getResultAdapter(activity) != null) {
                // SearchTask is an inner class of the activity, hence the qualified creation; it
                // receives the text as its one argument.
                activity.new SearchTask().execute(new String[]{ChatActivitySearchActivity.getSearchContent(activity)});
                ChatActivitySearchActivity.getResultAdapter(activity).setSearching(true);
                // Filtering runs right away, alongside the task just started.
                ChatActivitySearchActivity.getResultAdapter(activity).filterResults(ChatActivitySearchActivity.getSearchContent(activity));
            }
        } else {
            // display the original list
            if (ChatActivitySearchActivity.getResultAdapter(activity) != null) {
                ChatActivitySearchActivity.getResultAdapter(activity).setSearching(false);
                // Recreating the adapter brings back the unfiltered list.
                ChatActivitySearchActivity.recreateAdapter(activity);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // not used
    }
}
