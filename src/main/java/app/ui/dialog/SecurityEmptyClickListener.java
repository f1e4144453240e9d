package app.ui.dialog;

import android.view.View;

import app.telvivex.db.SettingPrefs;

import ws.cysano.im.ui.MainActivity;

public class SecurityEmptyClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public SecurityEmptyClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Overwrites the stored dataMigrateCallerKey value with an empty string.
        SettingPrefs.putString2(SettingPrefs.dataMigrateCallerKey, "", activity);
    }
}
