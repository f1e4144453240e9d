/*
 * Switches the search box between its idle and editing look as focus changes.
 */
package app.group.callbacks;

import android.view.View;

import ws.cysano.im.ui.group.GroupAddRecommendActivity;
import ws.cysano.sentry.R;

public class GroupSearchFocusListener implements View.OnFocusChangeListener {

    public final GroupAddRecommendActivity activity;

    public GroupSearchFocusListener(GroupAddRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On focus the hint text is set, the hint layout hidden and the search icon shown; losing
        // focus only shows the hint layout again, leaving the icon visible and the hint text as
        // set.
        if (hasFocus) {
            GroupAddRecommendActivity.getSearchEditText(activity).setHint(
                    activity.getResources().getString(R.string.friends_search_hint)
            );
            GroupAddRecommendActivity.getSearchHintLayout(activity).setVisibility(View.GONE);
            GroupAddRecommendActivity.getSearchIconView(activity).setVisibility(View.VISIBLE);
        } else {
            GroupAddRecommendActivity.getSearchHintLayout(activity).setVisibility(View.VISIBLE);
        }
    }
}
