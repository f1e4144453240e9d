package app.ui.dialog;

import android.view.View;

import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;

import ws.cysano.im.ui.MainActivity;

public class SecurityActionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public SecurityActionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Persists false under needNoticeUpdateForChineseKey; the clicked view is not used.
        SettingDatabase.saveSetting(SettingPrefs.needNoticeUpdateForChineseKey, false, activity);
    }
}
