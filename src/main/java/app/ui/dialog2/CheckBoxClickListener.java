/*
 * Toggles a CMCheckBox on click, redraws its background for the new state, and passes that new
 * state to the box's change listener if one is set.
 */
package app.ui.dialog2;

import android.view.View;

import ws.cysano.im.ui.view.CMCheckBox;

public class CheckBoxClickListener implements View.OnClickListener {

	public final CMCheckBox checkBox;	

	public CheckBoxClickListener(CMCheckBox cmCheckBox) {
		checkBox = cmCheckBox;
	}

	@Override
	public void onClick(View view) {
		CMCheckBox.setCheckedValue(checkBox,!CMCheckBox.getCheckedValue(checkBox));
		checkBox.setCheckBoxBackground(CMCheckBox.getCheckedValue(checkBox));
		if (CMCheckBox.getListener(checkBox) != null) {
			CMCheckBox.getListener(checkBox).onCheckedChanged(checkBox,
					CMCheckBox.getCheckedValue(checkBox));
		}
	}
}
