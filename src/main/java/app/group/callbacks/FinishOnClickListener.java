/*
 * Button listener that sets an OK result on the create-time handler's activity and then closes it;
 * that handler attaches it to its timeout dialog's single button.
 */
package app.group.callbacks;

import android.app.Activity;
import android.view.View;

/**
 * Sets an OK result and finishes the activity.
 */
public class FinishOnClickListener implements View.OnClickListener {
    public final GroupAddMemberWhenCreateHandler handler;

    public FinishOnClickListener(GroupAddMemberWhenCreateHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.activity.setResult(Activity.RESULT_OK);
        handler.activity.finish();
    }
}
