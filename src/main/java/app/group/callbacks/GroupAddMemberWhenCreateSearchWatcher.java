/*
 * Filters the create-time contact list as the user types. After each edit, the trimmed query sets
 * the cancel button's visibility, is passed to searchContacts, and decides whether the quick
 * alphabetic bar shows. Only afterTextChanged does any work; the other two callbacks are empty.
 */
package app.group.callbacks;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.util.StringUtil;

import ws.cysano.im.ui.group.GroupAddMemberWhenCreateActivity;

public class GroupAddMemberWhenCreateSearchWatcher implements TextWatcher {
    public final GroupAddMemberWhenCreateActivity activity;

    public GroupAddMemberWhenCreateSearchWatcher(GroupAddMemberWhenCreateActivity activity) {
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
        // Trimming makes whitespace-only input count as empty. For example, " " hides the cancel
        // button and searches for "".
        String key = s.toString().trim();
        if (StringUtil.isEmpty(key)) {
            GroupAddMemberWhenCreateActivity.getSearchCancelButton(activity).setVisibility(View.GONE);
        } else {
            GroupAddMemberWhenCreateActivity.getSearchCancelButton(activity).setVisibility(View.VISIBLE);
        }
        GroupAddMemberWhenCreateActivity.searchContacts(activity, key);

        // The quick bar shows only with no query and a non-null, non-empty item list. Any
        // non-empty query hides it.
        if (!StringUtil.isEmpty(key)) {
            GroupAddMemberWhenCreateActivity.getQuickAlphabeticBar(activity).setVisibility(View.GONE);
        } else {
            if (GroupAddMemberWhenCreateActivity.getItems(activity) != null
                    && !GroupAddMemberWhenCreateActivity.getItems(activity).isEmpty()) {
                GroupAddMemberWhenCreateActivity.getQuickAlphabeticBar(activity).setVisibility(View.VISIBLE);
            } else {
                GroupAddMemberWhenCreateActivity.getQuickAlphabeticBar(activity).setVisibility(View.GONE);
            }
        }
    }
}
