/*
 * Filters the add-member contact list as the user types. After each edit, the trimmed query sets
 * the cancel button's visibility, is passed to the activity's filter, and decides whether the
 * alphabetic index bar shows. Only afterTextChanged does any work; the other two callbacks are
 * empty.
 */
package app.group.callbacks;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.util.StringUtil;

import ws.cysano.im.ui.group.GroupAddMemberActivity;

/**
 * Text watcher for the "add member" search field.
 */
public class GroupAddMemberSearchWatcher implements TextWatcher {
    public final GroupAddMemberActivity activity;

    public GroupAddMemberSearchWatcher(GroupAddMemberActivity activity) {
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
        // Trimming makes a query of only spaces count as empty. For example, "  " hides the cancel
        // button and is filtered as "".
        String key = s.toString().trim();
        if (StringUtil.isEmpty(key)) {
            GroupAddMemberActivity.getSearchCancelButton(activity).setVisibility(View.GONE);
        } else {
            GroupAddMemberActivity.getSearchCancelButton(activity).setVisibility(View.VISIBLE);
        }
        GroupAddMemberActivity.applyFilter(activity, key);

        // The index bar shows only when there is no query and the item list is non-null and
        // non-empty. Any query hides it, since index jumps would not match a filtered list.
        if (!StringUtil.isEmpty(key)) {
            GroupAddMemberActivity.getAlphabeticBar(activity).setVisibility(View.GONE);
        } else {
            if (GroupAddMemberActivity.getListItems(activity) != null && !GroupAddMemberActivity.getListItems(activity).isEmpty()) {
                GroupAddMemberActivity.getAlphabeticBar(activity).setVisibility(View.VISIBLE);
            } else {
                GroupAddMemberActivity.getAlphabeticBar(activity).setVisibility(View.GONE);
            }
        }
    }
}
