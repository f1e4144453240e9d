/*
 * Keeps the lock settings in step with a group of checkboxes, one per lockable feature, and saves
 * them at once for the current user.
 */
package app.ui.graphicalpsw;

import app.telvivex.db.PersonalAccountTableOp;
import app.core.AppState;
import app.ui.lock.dotlock.DotLockUtils;

import ws.cysano.im.ui.graphical_psw.SetLockActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class LockCheckedChangeListener implements CMCheckBox.OnCheckedChangeListener {
    public final SetLockActivity activity;

    public LockCheckedChangeListener(SetLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CMCheckBox checkBox, boolean isChecked) {
        // Each known checkbox id sets exactly one flag. An unknown id changes nothing but still
        // reaches the save below.
        switch (checkBox.getId()) {
            case R.id.photo_checkbox:
                SetLockActivity.getLockSettings(activity).photoFlag = isChecked;
                break;
            case R.id.doc_checkbox:
                SetLockActivity.getLockSettings(activity).docFlag = isChecked;
                break;
            case R.id.rec_checkbox:
                SetLockActivity.getLockSettings(activity).recordingFlag = isChecked;
                break;
            case R.id.notepad_checkbox:
                SetLockActivity.getLockSettings(activity).notepadFlag = isChecked;
                break;
            case R.id.applock_checkbox:
                SetLockActivity.getLockSettings(activity).applockFlag = isChecked;
                break;
            case R.id.pw_checkbox:
                SetLockActivity.getLockSettings(activity).passwordFlag = isChecked;
                break;
            case R.id.video_checkbox:
                SetLockActivity.getLockSettings(activity).videoFlag = isChecked;
                break;
        }
        // All flags are packed into one int and stored as its decimal text, so every toggle
        // rewrites the whole set. For example, an encoded value of 5 is saved as "5".
        int locks = DotLockUtils.encodeFlags(SetLockActivity.getLockSettings(activity));
        int accountId = AppState.getInstance().getUserId();
        PersonalAccountTableOp.updateLockFlags(accountId, activity, "" + locks);
    }
}
