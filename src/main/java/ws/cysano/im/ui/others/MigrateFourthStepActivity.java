/*
 * Final step of the data migration: the user picks one of two options and confirms with OK. With
 * the first option, OK shows a confirmation dialog whose positive button is handled by
 * MigrateFinishClickListener. With the second, OK runs rollbackData, which starts a background
 * thread that logs out and clears preferences, the database and the data directory, posting
 * messages to the handler. The static helpers expose fields and the private logout to those
 * listener and handler classes. feedbackToCaller starts MigrateAgainStepActivity in the stored
 * caller package and sends back this package's name and a result string.
 */
package ws.cysano.im.ui.others;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.File;

import app.telvivex.db.DatabaseUtil;
import app.telvivex.db.SettingPrefs;
import app.core.ActivityCollector;
import app.core.ActivityStack;
import app.core.AppState;
import app.countrycode.Placeholder;
import app.model.net.AppPaths;
import app.upload.MessageDispatcher;
import app.syvevia.ui.SyveViaUtils;
import app.ui.dialog2.CustomDialog;
import app.lock.listeners.MigrateFinishClickListener;
import app.lock.listeners.MigrateFourthStepHandler;
import app.util.FileUtils;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.service.GenericService;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class MigrateFourthStepActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes sent by the clear thread: VIEW_UPDATE when it starts, and DATA_CLEAR_FINISHED
     * after the data directory has been deleted.
     */
    private static final int DATA_CLEAR_FINISHED = 65280;
    private static final int VIEW_UPDATE = 65281;
    public Button backButton, okButton;
    public Jucore jucore;
    public AppState appState;
    public CheckBox firstCheckBox, secondCheckBox;// can migrate data and can't migrate data to cmn
    public TextView firstText, secondText;
    public TextView progressText;
    public LinearLayout progressLayout;
    public Handler handler;
    /**
     * Read by OK: true shows the confirmation dialog, and false starts the data clear. initData
     * sets it to true to match option 1, the starting value of selectedOption.
     */
    public boolean firstSelected = false;
    /**
     * Guards rollbackData so that at most one clear thread is started per activity instance; the
     * helper classes can also set it through setDataCleared.
     */
    public boolean dataCleared = false;
    /**
     * Package name read from SettingPrefs in initData; feedbackToCaller targets an activity inside
     * it.
     */
    public String callerPackage = null;
    /**
     * 1 or 2, the option clicked last; starts at 1.
     */
    public int selectedOption = 1;

    public static TextView getProgressText(MigrateFourthStepActivity activity) {
        return activity.progressText;
    }

    public static LinearLayout getProgressLayout(MigrateFourthStepActivity activity) {
        return activity.progressLayout;
    }

    public static Handler getHandler(MigrateFourthStepActivity activity) {
        return activity.handler;
    }

    public static void exit(MigrateFourthStepActivity activity) {
        activity.exitProcess();
    }

    public static void performLogout(MigrateFourthStepActivity activity) {
        activity.logout();
    }

    public static void sendFeedback(MigrateFourthStepActivity activity, String dataMigrate) {
        activity.feedbackToCaller(dataMigrate);
    }

    /**
     * Returns the value it stored, so a caller can use the assignment as an expression.
     */
    public static boolean setDataCleared(MigrateFourthStepActivity activity, boolean dataCleared) {
        activity.dataCleared = dataCleared;
        return dataCleared;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.migrate_fourth_step_back_btn:
                this.finish();
                break;
            case R.id.migrate_fourth_step_ok_button:
                if (firstSelected) {
                    // select first checkbox -- select migrate data
                    showConfirmDialog();
                } else {
                    rollbackData();
                }
                break;
            // Either way the first box ends up checked alone, option 1 is recorded, and its label
            // turns black while the other label turns grey. A click on the already checked box
            // therefore leaves it checked instead of unchecking it.
            case R.id.migrate_fourth_checkbox_first:
                if (selectedOption == 1) {
                    firstCheckBox.setChecked(true);
                    secondCheckBox.setChecked(false);
                } else {
                    firstCheckBox.setChecked(true);
                    secondCheckBox.setChecked(false);
                    selectedOption = 1;
                }
                firstSelected = true;
                firstText.setTextColor(getResources().getColor(R.color.contact_text_color_black));
                secondText.setTextColor(getResources().getColor(
                    R.color.contact_text_color_light_gray));
                break;
            // Mirror of the first case for option 2; firstSelected becomes false, so OK will clear
            // data.
            case R.id.migrate_fourth_checkbox_second:
                if (selectedOption == 2) {
                    firstCheckBox.setChecked(false);
                    secondCheckBox.setChecked(true);
                } else {
                    firstCheckBox.setChecked(false);
                    secondCheckBox.setChecked(true);
                    selectedOption = 2;
                }
                firstSelected = false;
                firstText.setTextColor(getResources().getColor(
                        R.color.contact_text_color_light_gray));
                secondText.setTextColor(getResources().getColor(R.color.contact_text_color_black));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.migrate_fourth_step);
        initViews();
        // initData runs after initViews and setListeners runs last, so the handler and appState
        // exist before any click can reach onClick.
        initData();
        setListeners();
    }

    /**
     * Ends the signed-in session. It cancels GenericService's notifications when that manager
     * exists, disconnects the client, resets the AppState flags and state, cleans its data and
     * stores 0 as currentUserId. When reached through rollbackData, it runs on the clear thread.
     */
    private void logout() {
        Logger.info("MigrateFourthStepActivity", "logout");
        MessageDispatcher.resume();

        if (GenericService.notificationManager != null) {
            GenericService.notificationManager.cancelAll();
        }

        SyveViaUtils.decodeName(appState.getUserId());
        new Placeholder().noOp();

        // Jucore is fetched again here rather than read from the field set in initData.
        jucore = Jucore.getInstance();
        Crashlytics.log("MigrateFourthStepActivity Disconnect");
        jucore.getClientInstance().Disconnect();
        appState.state = 0;
        appState.isBusy = false;
        appState.isReady = false;
        appState.isInitialized = false;
        appState.isVerified = false;
        appState.cleanAllData(false);
        SettingPrefs.putInt2("currentUserId", 0, this);
    }

    public final void rollbackData() {
        Logger.info("MigrateFourthStepActivity", "dataRollback " + dataCleared);
        // The flag is set here before the clear thread starts, so a later call returns without
        // starting another one.
        if (dataCleared) {
            return;
        }
        dataCleared = true;
        // The clear work runs off the main thread, and the UI hears about it only through handler
        // messages.
        Thread dataClearThread = new DataClearThread();
        dataClearThread.start(); // start data clear thread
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
        // Read once at creation and used as the target package in feedbackToCaller.
        callerPackage =
                SettingPrefs.getString2(SettingPrefs.dataMigrateCallerKey, MigrateFourthStepActivity.this);
        firstSelected = true;
    }

    public final void initViews() {
        progressText =
                (TextView) findViewById(R.id.Key_6091_migrate_fourth_step_progress_textview);
        backButton = (Button) findViewById(R.id.migrate_fourth_step_back_btn);
        okButton = (Button) findViewById(R.id.migrate_fourth_step_ok_button);
        firstCheckBox = (CheckBox) findViewById(R.id.migrate_fourth_checkbox_first);
        secondCheckBox = (CheckBox) findViewById(R.id.migrate_fourth_checkbox_second);
        progressLayout =
                (LinearLayout) findViewById(R.id.Key_6091_migrate_fourth_step_progress_layout);
        firstText = (TextView) findViewById(R.id.migrate_fourth_text_first);
        secondText = (TextView) findViewById(R.id.migrate_fourth_text_second);
        // Created here with this activity, before setListeners attaches the clicks, so it is set
        // before any click reaches rollbackData.
        handler = new MigrateFourthStepHandler(this);
    }

    /**
     * Finishes every activity tracked by both collectors, then ends the process with killProcess
     * and System.exit(1).
     */
    public final void exitProcess() {
        ActivityStack.getInstance().finishAll();
        ActivityCollector.getInstance().finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     *
     * do data clear operation
     *
     */
    private final class DataClearThread extends Thread {

        /**
         * The steps run in order: signal the view update, log out, clear preferences, clear and
         * then delete the database, delete the data directory, and signal completion. An exception
         * in any step stops the thread before DATA_CLEAR_FINISHED is sent.
         */
        @Override
        public void run() {
            dataCleared = true;
            handler.sendEmptyMessage(VIEW_UPDATE);
            // log out
            logout();
            // clear database
            SettingPrefs.clearAll(MigrateFourthStepActivity.this);
            DatabaseUtil.clearDatabase(MigrateFourthStepActivity.this);
            DatabaseUtil.deleteDatabase(MigrateFourthStepActivity.this);
            Logger.info("MigrateFourthStepActivity", "database and sp clear success");
            // clear files
            FileUtils.deleteDir(new File(AppPaths.dataPath));
            handler.sendEmptyMessage(DATA_CLEAR_FINISHED);
        }
    }

    public final void setListeners() {
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        secondCheckBox.setOnClickListener(this);
        firstCheckBox.setOnClickListener(this);
    }

    /********************CONFIRM DIALOG START*******************/
    public void showConfirmDialog() {
        // The dialog gets only a positive button, whose listener receives this activity.
        CustomDialog dialog;
        dialog = new CustomDialog(this);
        dialog.setTitle(R.string.dialog_migrate_fourth_step_title);

        dialog.showMessageResource(R.string.dialog_migrate_fourth_step_content);

        dialog.setPositiveButton(getResources().getString(R.string.ok), new MigrateFinishClickListener(
            MigrateFourthStepActivity.this));
        dialog.show();
    }

    /********************CONFIRM DIALOG END*******************/

    /**
     *
     * start the caller's migrate activity with the result
     *
     * @param dataMigrate
     *
     */
    public final void feedbackToCaller(String dataMigrate) {
        Intent intent = new Intent();
        // An explicit component made of callerPackage and the fixed class name, so that class must
        // exist in that package.
        intent.setComponent(new ComponentName(callerPackage,
                "ws.cysano.im.ui.others.MigrateAgainStepActivity"));
        // The extras carry this app's package name under the caller key and the result string
        // under the dataMigrate key.
        intent.putExtra(SettingPrefs.dataMigrateCallerKey, this.getPackageName());
        intent.putExtra(SettingPrefs.dataMigrateKey, dataMigrate);
        Logger.info("MigrateFourthStepActivity", "feedbackToCaller " + callerPackage
                + " with dataMigrate:" + dataMigrate);
        // If the target cannot be started, the exception is printed and logged, and this activity
        // carries on.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("MigrateFourthStepActivity",
                "feedbackToCaller with ActivityNotFoundException,may be your phone not install privamsg");
        }
    }
}
