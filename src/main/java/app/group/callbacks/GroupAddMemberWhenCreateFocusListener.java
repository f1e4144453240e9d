/*
 * Changes the create-time search field's decorations as focus moves. Gaining focus sets the search
 * hint text, hides the hint overlay and shows the search icon. Losing focus brings back only the
 * overlay.
 */
package app.group.callbacks;

import android.view.View;

import ws.cysano.im.ui.group.GroupAddMemberWhenCreateActivity;
import ws.cysano.sentry.R;

public class GroupAddMemberWhenCreateFocusListener implements View.OnFocusChangeListener {
    public final GroupAddMemberWhenCreateActivity activity;

    public GroupAddMemberWhenCreateFocusListener(GroupAddMemberWhenCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            GroupAddMemberWhenCreateActivity.getSearchEdit(activity)
                    .setHint(activity.getResources().getString(R.string.friends_search_hint));
            GroupAddMemberWhenCreateActivity.getSearchHintLayout(activity).setVisibility(View.GONE);
            GroupAddMemberWhenCreateActivity.getSearchIcon(activity).setVisibility(View.VISIBLE);
        } else {
            // The icon and the hint text stay as set on focus; only the overlay returns.
            GroupAddMemberWhenCreateActivity.getSearchHintLayout(activity).setVisibility(View.VISIBLE);
        }
    }
}
