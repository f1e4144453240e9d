/*
 * Dialog click listener that, when button id 0 is pressed, marks the preset group at the stored
 * position and then refreshes GroupActivity's header; any other button does nothing.
 */
package app.group.callbacks;

import android.content.DialogInterface;

import ws.cysano.im.ui.group.GroupActivity;

/**
 * Dialog click listener that marks a preset group as set.
 */
public class GroupActivityDialogListener implements DialogInterface.OnClickListener {
    public final GroupActivity activity;
    public final int position;

    public GroupActivityDialogListener(GroupActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface arg0, int buttonId) {
        switch (buttonId) {
            case 0: {
                // The position doubles as the preset index, and PresetGroupHelper only acts on the
                // values 1, 2 and 3.
                PresetGroupHelper.setPresetGroup(this.activity, this.position);
                GroupActivity.refreshHeaderVisibility(this.activity);
                break;
            }
        }
    }
}
