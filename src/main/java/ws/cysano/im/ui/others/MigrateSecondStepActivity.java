/*
 * Second step of the data migration, reached from the first step once the other package is
 * installed. The migrate button first requests storage read permission. If the request returns
 * true, migrate sets hasLogout, records the event, ends the session and opens
 * MigrateThirdStepActivity. hasLogout goes back to the first step in the result intent, both from
 * finish and from the back button.
 */
package ws.cysano.im.ui.others;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;

import app.telvivex.db.SettingPrefs;
import app.analytics.GaReporter;
import app.upload.MessageDispatcher;
import app.core.AppState;
import app.countrycode.Placeholder;
import app.syvevia.ui.SyveViaUtils;
import app.lock.listeners.MigrateSecondStepListener;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.service.GenericService;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class MigrateSecondStepActivity extends BaseActivity implements View.OnClickListener {
    public AppState appState;
    public Jucore jucore;
    public Button backButton, migrateButton;
    public boolean hasLogout = false;

    /**
     * Static entry to migrate, so a class outside this activity, given the instance, can trigger
     * the migration.
     */
    public static void runMigrate(MigrateSecondStepActivity activity) {
        activity.migrate();
    }

    @Override
    public void finish() {
        // logout success
        if (hasLogout) {
            Intent intent = new Intent();
            intent.putExtra("hasLogout", hasLogout);
            this.setResult(65284, intent);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.migrate_second_step_back_btn:
                Intent intent = new Intent();
                intent.putExtra("hasLogout", hasLogout);
                this.setResult(65284, intent);
                this.finish();
                break;
            case R.id.migrate_second_step_migrate_button:
                migrate();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.migrate_second_step);
        initViews();
        initData();
        setListeners();
    }

    public final void migrate() {
        // When requestPermission returns false the method stops here; a MigrateSecondStepListener
        // built with this activity is passed along with the request.
        if (!requestPermission("MigrateSecondStepActivityClickMigrateBtn", "storage", true,
                new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, new MigrateSecondStepListener(this))) {
            return;
        }

        // Set before logout, so the result reports the logout when this activity finishes.
        hasLogout = true;
        GaReporter.logInstallOnce(this, "migratesecondstep_ga", "Migration",
                "migratefirststep_migratedatatocmn", null);

        logout();
        Intent thirdIntent = new Intent(this, MigrateThirdStepActivity.class);
        startActivity(thirdIntent);
    }

    /**
     * Ends the signed-in session: it disconnects the client, resets the AppState flags including
     * the static isEnabled, cleans its data and stores 0 as currentUserId.
     */
    private void logout() {
        MessageDispatcher.resume();

        Logger.info("MigrateSecondStepActivity", "logout");

        if (GenericService.notificationManager != null) {
            GenericService.notificationManager.cancelAll();
        }

        SyveViaUtils.decodeName(appState.getUserId());
        new Placeholder().noOp();

        jucore = Jucore.getInstance();
        Crashlytics.log("MigrateSecondStepActivity Disconnect");
        jucore.getClientInstance().Disconnect();
        appState.state = 0;
        appState.isBusy = false;
        appState.isReady = false;
        AppState.isEnabled = false;
        appState.isInitialized = false;
        appState.isVerified = false;
        appState.cleanAllData(false);
        SettingPrefs.putInt2("currentUserId", 0, this);
    }

    private void getAppState() {
        appState = AppState.getInstance(this);
    }

    private void getJucore() {
        jucore = Jucore.getInstance();
    }

    public final void initData() {
        getAppState();
        getJucore();
        // Reset on each creation, so a recreated activity reports no logout until migrate runs
        // again.
        hasLogout = false;
    }

    public final void initViews() {
        backButton = (Button) findViewById(R.id.migrate_second_step_back_btn);
        migrateButton = (Button) findViewById(R.id.migrate_second_step_migrate_button);
    }

    public final void setListeners() {
        backButton.setOnClickListener(this);
        migrateButton.setOnClickListener(this);
    }

}
