/*
 * Changes the add-member search field's decorations as focus moves. Gaining focus sets the search
 * hint text, hides the hint overlay and shows the search icon. Losing focus only brings the
 * overlay back.
 */
package app.group.callbacks;

import android.view.View;

import ws.cysano.im.ui.group.GroupAddMemberActivity;
import ws.cysano.sentry.R;

/**
 * Focus listener for the "add member" search field.
 */
public class GroupAddMemberFocusListener implements View.OnFocusChangeListener {
    public final GroupAddMemberActivity activity;

    public GroupAddMemberFocusListener(GroupAddMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            GroupAddMemberActivity.getSearchEdit(activity).setHint(activity.getResources().getString(R.string.friends_search_hint));
            GroupAddMemberActivity.getSearchHintLayout(activity).setVisibility(View.GONE);
            GroupAddMemberActivity.getSearchIcon(activity).setVisibility(View.VISIBLE);
        } else {
            // The hint text and icon set on focus stay as they are; only the overlay is restored.
            GroupAddMemberActivity.getSearchHintLayout(activity).setVisibility(View.VISIBLE);
        }
    }
}
