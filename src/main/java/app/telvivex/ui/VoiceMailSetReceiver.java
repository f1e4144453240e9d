package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import app.ui.dialog2.CustomDialog;
import app.util.Logger;
import ws.cysano.im.ui.telvivex.VoiceMailSetActivity;
import ws.cysano.sentry.R;

/**
 * Listens for two broadcasts on the voicemail settings screen: the result of saving the number's
 * voicemail parameters, and the result of uploading a greeting file. A saved result stores the
 * settings locally and resyncs the voicemail switch. An uploaded file's url is sent on as a
 * settings update, with a five-second timer to dismiss progress. Broadcasts are ignored unless the
 * app is busy and the activity's dialog state is shown.
 */
public class VoiceMailSetReceiver extends BroadcastReceiver {

  public final VoiceMailSetActivity activity;

  public VoiceMailSetReceiver(VoiceMailSetActivity activity){
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Both gates must pass; otherwise the broadcast is dropped with no toast, dialog or dismissal.
    if (!AppState.getInstance().isBusy) {
      return;
    }

    if (!activity.isDialogStateShown()) {
      return;
    }
    String act = intent.getAction();
    if ("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM".equals(act)) {
      // On success the activity's current bean is written to the local voicemail table under the
      // current user id.
      if (intent.getBooleanExtra("param_staus", false)) {
        TelviVexTableOperation.updateVoicemailSettings(String.valueOf(AppState.getInstance().getUserId()),
            VoiceMailSetActivity.getPhoneBean(activity));
        //点击切换无语音有语音之后，服务器返回来为无语音的时候 开关也需要设为关闭 and vice versa.
        if (!VoiceMailSetActivity.isVoicemailEnabled(activity)
            || VoiceMailSetActivity.getPhoneBean(activity).useVoicemail != 1) {
          // The switch follows useVoicemail, where 1 means on, and setSwitchRequested marks the
          // change; when both already say on, nothing is touched.
          VoiceMailSetActivity.setVoicemailEnabled(activity,
              VoiceMailSetActivity.getPhoneBean(activity).useVoicemail == 1);
          VoiceMailSetActivity.setSwitchRequested(activity,true);
        }

        Logger.info("VoiceMailSetActivity", "bean.forwardDestCode-----callback-----------"
            + VoiceMailSetActivity.getPhoneBean(activity).forwardDestCode);
      } else {
        // A missing errCode reads as -1, so it shows the timeout toast just as -1 and -2 do.
        int errCode = intent.getIntExtra("errCode", -1);
        // if fail, prompt user
        if (errCode == -2 || errCode == -1) {
          Toast.makeText(context, R.string.timeout_content, Toast.LENGTH_LONG)
                  .show();
        }
      }
      // The progress dialog is closed for this action whether the save succeeded or failed.
      if (VoiceMailSetActivity.getProgressDialog(activity) != null
          && VoiceMailSetActivity.getProgressDialog(activity).isShowing()) {
        VoiceMailSetActivity.getProgressDialog(activity).dismiss();
      }
    } else if (BroadcastActions.actionVoicemailUploadFile.equals(act)) {
      Bundle bundle = intent.getExtras();
      int fileStatus = bundle.getInt("fileStatus");

      // Any status other than 12, including a missing one read as 0, shows the failure dialog.
      if (fileStatus == 12) {
        // upload success and get the url; update the voicemail settings with it
        VoiceMailSetActivity.startWorkerOf(activity);
        // The uploaded url must be in voicemailId before applyNumberLabel reads it on the next
        // line.
        VoiceMailSetActivity.getPhoneBean(activity).voicemailId = bundle.getString("url");
        VoiceMailSetActivity.getSettingsUpdater(activity).applyNumberLabel(
            VoiceMailSetActivity.getPhoneBean(activity).defaultGreetings,
            VoiceMailSetActivity.getPhoneBean(activity).voicemailId, VoiceMailSetActivity.getPhoneBean(activity));
        // If nothing else happens first, DismissProgressTask runs after 5 seconds (5000 ms).
        activity.timeoutTimer.schedule(activity.new DismissProgressTask(), 5000L);

      } else {
        // upload file fail and prompt user to retry
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.error);
        dialog.showMessageResource(R.string.voicemail_record_greeting_fail);
        dialog.showSingleButton(R.string.ok, null);
        dialog.show();
      }
    }
  }
}
