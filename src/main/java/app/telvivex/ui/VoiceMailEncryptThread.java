/*
 * Encrypts the recorded voicemail greeting on a background thread, keyed by the current user id,
 * and writes it beside the recording outside the temp folder. On success it deletes the previous
 * encrypted greeting, records both paths and sends message 4 to the UI handler; on failure it only
 * logs.
 */
package app.telvivex.ui;

import android.os.Message;

import java.io.File;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.ui.telvivex.VoiceMailSetActivity;

public class VoiceMailEncryptThread extends Thread {

  public final VoiceMailSetActivity activity;

  public VoiceMailEncryptThread(VoiceMailSetActivity activity){
    this.activity = activity;
  }

  @Override
  public void run() {
    LocalCrypto crypto = new LocalCrypto();
    // String.replace drops every "temp/", so a/temp/g.amr becomes a/g.amr.
    String destFileName =
        VoiceMailSetActivity.getRecorder(activity).getRecordPath().replace("temp/", "");
    if (crypto.encryptFileWithId(VoiceMailSetActivity.getRecorder(activity).getRecordPath(), destFileName,
        AppState.getInstance().getUserId())) {
      // The previous greeting's encrypted copy is found the same way, by dropping "temp/", and
      // deleted before being replaced.
      if (VoiceMailSetActivity.getCustomGreetingPath(activity) != null) {
        String fullPath =
            VoiceMailSetActivity.getCustomGreetingPath(activity).replace("temp/", "");
        FileUtils.deleteFile(new File(fullPath));
      }

      VoiceMailSetActivity.getPhoneBean(activity).greetingPath = destFileName;
      // The bean keeps the encrypted path while the activity keeps the unencrypted recording path,
      // from which the next run derives the old file to delete.
      VoiceMailSetActivity.setCustomGreetingPath(activity,
          VoiceMailSetActivity.getRecorder(activity).getRecordPath());
    } else {
      Logger.info("VoiceMailSetActivity", "encrypt File error! ");
      return;
    }

    // Message 4 is sent only when encryption succeeded.
    Message msg = VoiceMailSetActivity.getUiHandler(activity).obtainMessage();
    msg.what = 4;
    VoiceMailSetActivity.getUiHandler(activity).sendMessage(msg);
  }
}
