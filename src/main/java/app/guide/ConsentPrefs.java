/*
 * Stores whether the user agreed to the consent request as one boolean in private shared
 * preferences.
 */
package app.guide;

import android.content.Context;
import android.content.SharedPreferences;

import ws.cysano.im.ui.KexinApp;

public class ConsentPrefs {
  /**
   * Opened once when the class loads, so the app instance must already exist at that point.
   */
  public static final SharedPreferences prefs = KexinApp.getInstance()
      .getApplicationContext()
      .getSharedPreferences("local_info_for_request_consent", Context.MODE_PRIVATE);

  public static boolean isRequestConsented() {
    // Returns false when nothing has been stored yet.
    return prefs.getBoolean("isRequestConsent", false);
  }

  public static void setRequestConsented(boolean isAgreeRequestRecord) {
    // apply writes to disk in the background; the in-memory value changes at once.
    prefs.edit().putBoolean("isRequestConsent", isAgreeRequestRecord).apply();
  }
}
