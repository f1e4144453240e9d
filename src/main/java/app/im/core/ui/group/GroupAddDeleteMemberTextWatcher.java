package app.im.core.ui.group;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.util.StringUtil;
import ws.cysano.im.ui.group.GroupAddDeleteMemberActivity;

/**
 * The member search field: filters the members by the trimmed text, shows the cancel button while
 * there is text and the alphabet bar only for the full, non-empty list.
 */
public class GroupAddDeleteMemberTextWatcher implements TextWatcher {
	public final GroupAddDeleteMemberActivity activity;

	public GroupAddDeleteMemberTextWatcher(GroupAddDeleteMemberActivity activity) {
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
		String key = s.toString().trim();
		boolean empty = StringUtil.isEmpty(key);
		if (activity.searchCancelButton != null) {
			activity.searchCancelButton.setVisibility(empty ? View.GONE : View.VISIBLE);
		}
		activity.searchMembers(key);
		if (activity.alphabeticBar != null) {
			boolean hasMembers = activity.memberList != null && !activity.memberList.isEmpty();
			activity.alphabeticBar.setVisibility(empty && hasMembers ? View.VISIBLE : View.GONE);
		}
	}
}
