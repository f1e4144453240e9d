/*
 * Click handler that reads a password from the given EditText and, when it is not empty, sends an
 * email account verification request through the Jucore client instance.
 */
package app.util;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import app.core.AppState;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;

public final class EmailVerifyClickListener implements View.OnClickListener {
  public final EditText editText;
  public final Activity activity;

  public EmailVerifyClickListener(EditText editText, Activity activity) {
    this.editText = editText;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    String loginPassword = editText.getText().toString();
    // An empty field makes the click do nothing, so no token is stored and no request is sent.
    if (!DateTextUtil.isEmpty(loginPassword)) {
      String account = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, activity);
      IClientInstance clientInstance = Jucore.getInstance().getClientInstance();
      // The bound email setting is hashed with MD5Digest before it is sent as the account.
      String md5Account = clientInstance.MD5Digest(account);
      // The password goes through MD5Digest three times in a row; the triple-hashed value is
      // stored in AppState.sessionToken and sent as the token.
      String sessionToken = clientInstance.MD5Digest(loginPassword);
      sessionToken = clientInstance.MD5Digest(sessionToken);
      sessionToken = clientInstance.MD5Digest(sessionToken);
      AppState.getInstance().sessionToken = sessionToken;
      int verifyCode = 10;
      clientInstance.VeryfyEmailAccount(0L, verifyCode, md5Account, sessionToken, 0L);
    }
  }
}
