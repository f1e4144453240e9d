/*
 * Broadcast receiver for the first reset step that handles the reply to the security question and
 * GPS hint request. After dismissing the loading dialog it branches on errCode: 0 matches the
 * returned question to an index and saves the email, then either opens the second reset screen or
 * decrypts the GPS hint and opens the geo-fence chooser, while 80854 and 80857 report errors.
 * Outcomes log analytics events under the "bind email" category. Any other code, including the -1
 * default for a missing extra, does nothing beyond closing the dialog.
 */
package app.account.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import app.analytics.GaReporter;
import k.a.a.h.crypto.AesCipher;
import app.core.session.SessionState;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.ToastUtil;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordSecondActivity;
import ws.cysano.im.ui.my_account.SuperPasswordSetupGeoFenceChooseActivity;

public class ResetFirstGpsHintReceiver extends BroadcastReceiver {
    public final ReSetSuperPasswordFirstActivity activity;

    public ResetFirstGpsHintReceiver(ReSetSuperPasswordFirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context content, Intent intent) {
        String action = intent.getAction();

        if ("ws.cysano.im.model.constant.GET.SECURE_QUESTION_GPS_HINT".equals(action)) {
            if (ReSetSuperPasswordFirstActivity.getLoadingDialog(activity) != null
                    && ReSetSuperPasswordFirstActivity.getLoadingDialog(activity).isShowing()) {
                ReSetSuperPasswordFirstActivity.getLoadingDialog(activity).dismiss();
            }
            int errCode;
            errCode = intent.getIntExtra("errCode", -1);
            switch (errCode) {
                case 0:
                    //success
                    String securityQuestion;
                    securityQuestion = intent.getStringExtra("extra_question");

                    // matchHashedIndex turns the returned question into an index; the index is
                    // kept in the settings' pageSize field and later sent to the geo-fence screen
                    // as questionIndex.
                    int index = activity.matchHashedIndex(securityQuestion);

                    ReSetSuperPasswordFirstActivity.getAppSettings(activity).pageSize = index; // = questionindex

                    SettingDatabase.saveSetting(SettingPrefs.linkEmailKey,
                            ReSetSuperPasswordFirstActivity.getEmail(activity), activity);

                    // When the session is locked or isCallActive is set, the GPS step is skipped:
                    // the second reset screen opens with request code 2, and the break leaves the
                    // switch before the hint is read.
                    if (SessionState.isSessionLocked()
                            || ReSetSuperPasswordFirstActivity.getAppSettings(activity).isCallActive) {
                        Intent secondResetIntent = new Intent(activity,
                                ReSetSuperPasswordSecondActivity.class);
                        activity.startActivityForResult(secondResetIntent, 2);

                        GaReporter.logEventIfNotNull(activity, "bind email",
                                "\u5fd8\u8bb0\u5bc6\u7801_\u9a8c\u8bc1\u5b89\u5168\u95ee\u9898\u6210\u529f", null, 0L);
                        break;
                    }

                    // The hint arrives as URL-safe Base64 without wrapping; it is decoded,
                    // decrypted with AES/PKCS7 using KexinApp.dataBlob, and turned into a string
                    // with the platform default charset.
                    String gpshintb64 = intent.getStringExtra("extra_gps_hint");
                    byte[] hintcipher = Base64.decode(gpshintb64, Base64.URL_SAFE | Base64.NO_WRAP);
                    AesCipher cipher = new AesCipher();
                    byte[] hint = cipher.decryptAesPkcs7(hintcipher, KexinApp.dataBlob);
                    String gpshint = new String(hint);

                    // The plain hint is stored in the settings' brand field and also passed in the
                    // intent, where "from" = "resetpwd" tells the chooser which flow opened it.
                    ReSetSuperPasswordFirstActivity.getAppSettings(activity).brand = gpshint;
                    Intent geoFenceIntent = new Intent(activity,
                            SuperPasswordSetupGeoFenceChooseActivity.class);
                    geoFenceIntent.putExtra("from", "resetpwd");
                    geoFenceIntent.putExtra("gpshint", gpshint);
                    geoFenceIntent.putExtra("questionIndex", index);
                    // Request code 2 is the same one used for the second reset screen, so either
                    // screen reports back under that code.
                    activity.startActivityForResult(geoFenceIntent, 2);
                    break;
                // 80854 shows dialog 0 and 80857 shows a fixed toast; each logs its own event, and
                // neither starts another screen.
                case 80854:
                    ReSetSuperPasswordFirstActivity.showDialogFor(activity, 0);
                    GaReporter.logEventIfNotNull(activity, "bind email",
                            "\u5fd8\u8bb0\u5bc6\u7801_\u8fd9\u4e2a\u90ae\u7bb1\u6ca1\u6709\u4e0e\u5e10\u53f7\u7ed1\u5b9a",
                            null, 0L);
                    break;
                case 80857:
                    ToastUtil.showToast(activity,
                            "GPS question not Found");
                    GaReporter.logEventIfNotNull(activity, "bind email",
                            "\u5fd8\u8bb0\u5bc6\u7801_\u5b89\u5168\u95ee\u9898\u7b49\u4fe1\u606f\u4e0d\u5b58\u5728",
                            null, 0L);
                    break;
            }
        }
    }
}
