/*
 * Searches the recommend screen's entries as the user types. After each edit, the trimmed query
 * sets the cancel view's visibility, is passed to the activity's search, and decides whether the
 * alphabetic bar shows. Only afterTextChanged does any work; the other two callbacks are empty.
 */
package app.group.callbacks;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.util.StringUtil;

import ws.cysano.im.ui.group.GroupAddRecommendActivity;

/**
 * Text watcher for the search field in the "add circle recommend" activity.
 */
public class GroupAddRecommendSearchWatcher implements TextWatcher {
    public final GroupAddRecommendActivity activity;

    public GroupAddRecommendSearchWatcher(GroupAddRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes a query of only spaces count as empty. For example, "  " hides the cancel
        // view and searches for "".
        String query = s.toString().trim();
        if (StringUtil.isEmpty(query)) {
            GroupAddRecommendActivity.getSearchCancelView(activity).setVisibility(View.GONE);
        } else {
            GroupAddRecommendActivity.getSearchCancelView(activity).setVisibility(View.VISIBLE);
        }
        activity.search(query);

        // The alphabetic bar shows only with no query and a non-null, non-empty entry list. Any
        // query hides it, and an empty list hides it too.
        if (!StringUtil.isEmpty(query)) {
            GroupAddRecommendActivity.getAlphabeticBar(activity).setVisibility(View.GONE);
        } else {
            if (GroupAddRecommendActivity.getEntries(activity) != null && !GroupAddRecommendActivity.getEntries(activity).isEmpty()) {
                GroupAddRecommendActivity.getAlphabeticBar(activity).setVisibility(View.VISIBLE);
            } else {
                GroupAddRecommendActivity.getAlphabeticBar(activity).setVisibility(View.GONE);
            }
        }
    }
}
