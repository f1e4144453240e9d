/*
 * Focus listener for the search box of GroupAddDeleteMemberActivity: gaining focus sets the search
 * hint text, hides the hint layout and shows the search icon, while losing focus only brings the
 * hint layout back.
 */
package app.group.callbacks;

import android.view.View;

import ws.cysano.im.ui.group.GroupAddDeleteMemberActivity;
import ws.cysano.sentry.R;

/**
 * Listener for search focus state changes.
 */
public class GroupAddDeleteMemberFocusListener implements View.OnFocusChangeListener {
    public final GroupAddDeleteMemberActivity activity;

    public GroupAddDeleteMemberFocusListener(GroupAddDeleteMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            GroupAddDeleteMemberActivity.getSearchEditText(this.activity).setHint(activity.getResources().getString(R.string.friends_search_hint));
            GroupAddDeleteMemberActivity.getSearchHintLayout(this.activity).setVisibility(View.GONE);
            GroupAddDeleteMemberActivity.getSearchIcon(this.activity).setVisibility(View.VISIBLE);
        } else {
            // The icon and hint text are left as they were set on focus, so the icon stays visible
            // after focus leaves.
            GroupAddDeleteMemberActivity.getSearchHintLayout(this.activity).setVisibility(View.VISIBLE);
        }
    }
}
