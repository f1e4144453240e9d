package app.shared.core.ui.group;

import android.text.Editable;
import android.text.TextWatcher;

import ws.cysano.im.ui.group.GroupNewActivity;

/**
 * The new group's name: "OK" can be pressed only while a name (not just spaces) is typed.
 */
public class GroupNameWatcher implements TextWatcher {

	public final GroupNewActivity activity;

	public GroupNameWatcher(GroupNewActivity activity) {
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
		boolean named = s.toString().trim().length() > 0;
		activity.okButton.setEnabled(named);
		activity.okButton.setClickable(named);
	}
}
