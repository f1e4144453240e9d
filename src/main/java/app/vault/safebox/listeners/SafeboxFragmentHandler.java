/*
 * Maps numeric message codes sent to the vault fragment's handler onto fragment actions: closing
 * the progress dialog, starting a backup, showing a timeout dialog, logging, and passing the
 * message bundle on for state, upload progress and part-number handling. Fragment state is reached
 * through static helpers on SafeboxFragment, and the service is read through getCloudService.
 */
package app.vault.safebox.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.ui.dialog2.CustomDialog;
import app.util.Logger;
import ws.cysano.im.ui.vault.SafeboxFragment;
import ws.cysano.sentry.R;

public class SafeboxFragmentHandler extends Handler {

    public final SafeboxFragment fragment;

    public SafeboxFragmentHandler(SafeboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        // Ignore messages once the fragment is detached or being removed
        if (fragment.isRemoving() || fragment.getActivity() == null)
            return;

        // Codes without a case fall to the default and have no effect.
        switch (message.what) {
            default:
                break;
            // Codes 12 and 11 share one branch, which closes the progress dialog before the backup
            // process starts.
            case 12:
            case 11:
                fragment.dismissProgressDialog();
                SafeboxFragment.runStartBackupProcess(fragment);
                break;
            case 16:
                // The guard above has already returned when getActivity() is null, so the dialog
                // gets a non-null context here.
                CustomDialog customDialog = new CustomDialog(fragment.getActivity());
                customDialog.setTitle(R.string.timeout_title);
                customDialog.showMessageResource(R.string.timeout_content);
                customDialog.showSingleButton(R.string.ok, null);
                customDialog.show();
                break;
            case 601:
                fragment.dismissProgressDialog();
                break;
            case 602:
                // This only writes a fixed log line under a literal tag and changes no state.
                Logger.info("SafeboxFragment", "获取CloudEncrypt AES key失败，稍后再试！");
                break;
            case 401:
                // This runs before the service check, so the flag is set even when the rest of the
                // branch is skipped.
                SafeboxFragment.runEnablePendingFlag(fragment);
                // Nothing to show until the service is bound
                if (SafeboxFragment.getCloudService(fragment) == null)
                    return;
                fragment.dismissProgressDialog();
                Bundle bundle = message.getData();
                SafeboxFragment.runHandleBackupState(fragment, bundle);
                break;
            case 402:
                bundle = message.getData();
                fragment.dismissProgressDialog();
                // The upload progress and part-number cases pass the service without the null
                // check that code 401 makes.
                fragment.updateUploadProgress(SafeboxFragment.getCloudService(fragment), bundle);
                break;
            // This is the last case, so leaving the switch ends the method without a break.
            case 403:
                bundle = message.getData();
                fragment.dismissProgressDialog();
                SafeboxFragment.runStoreBackupPartNo(fragment, SafeboxFragment.getCloudService(fragment), bundle);
        }
    }
}
