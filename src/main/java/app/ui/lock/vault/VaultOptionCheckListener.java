/*
 * Keeps the vault lock settings in step with their checkboxes and persists the whole set after
 * every change.
 */
package app.ui.lock.vault;

import app.core.AppState;
import app.telvivex.db.AccountApi;
import app.ui.lock.dotlock.DotLockUtils;

import ws.cysano.im.ui.graphical_psw.vault.VaultSetLockActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class VaultOptionCheckListener implements CMCheckBox.OnCheckedChangeListener {

    public final VaultSetLockActivity activity;

    public VaultOptionCheckListener(VaultSetLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CMCheckBox buttonView, boolean isChecked) {
        // The checkbox id picks the one flag to update; an unlisted id changes nothing but still
        // triggers the save below.
        switch (buttonView.getId()) {
            case R.id.rec_checkbox:
                VaultSetLockActivity.getLockSettings(activity).recordingFlag = isChecked;
                break;
            case R.id.applock_checkbox:
                VaultSetLockActivity.getLockSettings(activity).applockFlag = isChecked;
                break;
            case R.id.pw_checkbox:
                VaultSetLockActivity.getLockSettings(activity).passwordFlag = isChecked;
                break;
            case R.id.photo_checkbox:
                VaultSetLockActivity.getLockSettings(activity).photoFlag = isChecked;
                break;
            case R.id.video_checkbox:
                VaultSetLockActivity.getLockSettings(activity).videoFlag = isChecked;
                break;
            case R.id.notepad_checkbox:
                VaultSetLockActivity.getLockSettings(activity).notepadFlag = isChecked;
                break;
            case R.id.doc_checkbox:
                VaultSetLockActivity.getLockSettings(activity).docFlag = isChecked;
                break;
            default:
                break;
        }
        // All seven flags are encoded, not just the changed one, and saved as decimal text for the
        // current user. Example: photo and password checked give 0x01 | 0x10 = 17, saved as "17".
        int intLockValue = DotLockUtils.encodeFlags(
                VaultSetLockActivity.getLockSettings(activity)
        );
        AccountApi.saveLockFlags(AppState.getInstance().getUserId(), activity, "" + intLockValue);
    }
}
