/*
 * Permission callback that has the voicemail settings activity toggle recording when a request
 * completes.
 */
package app.telvivex.ui;

import app.perm.PermissionHelper.PermissionResult;
import app.perm.PermissionHelper.ResultCallback;
import ws.cysano.im.ui.telvivex.VoiceMailSetActivity;

public class VoiceMailDialogCallback implements ResultCallback {
    public final VoiceMailSetActivity activity;

    public VoiceMailDialogCallback(VoiceMailSetActivity acts) {
        activity = acts;
    }

    @Override
    public void onComplete(PermissionResult result) {
        // The result is not inspected, so any outcome passed to onComplete toggles recording.
        VoiceMailSetActivity.toggleRecordingOf(activity);
    }

    @Override
    public void onCompleteFlagged(PermissionResult rr, boolean alwaysDenied) {
        // Still need to override, but not used
    }

}
