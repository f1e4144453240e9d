/*
 * Starts CMCoreService with startReason "startOnDefender" only when ActivationUtil reports the app
 * activated, and finishes immediately either way without showing a layout.
 */
package ws.cysano.im.ui.login_registe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.util.ActivationUtil;

import ws.cysano.im.service.CMCoreService;

public class AppDefenderActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!ActivationUtil.isActivated(this)) {
            finish();
            return;
        }

        Intent startCoreService = new Intent(this, CMCoreService.class);
        startCoreService.putExtra("startReason", "startOnDefender");
        startService(startCoreService);

        finish();
    }
}
