/*
 * Lets the user switch a drawn-dot vault lock on or off, change it, choose which vault sections it
 * guards, and unlink Dropbox. onCreate restores the section checkboxes and the on/off state from
 * AccountApi.getLockInfo and registers a receiver for the PIN action. onResume and onPause attach
 * and detach vaultCallback on Jucore. Turning the lock on passes through EmailSetActivity (only
 * when the account has no email) and SecurityQuestionActivity, then sendResetEmail mails a random
 * code and keeps it with the chosen value in fields exposed by static accessors. Turning it off,
 * or a forgotten pattern, ends in onPinReset.
 */
package ws.cysano.im.ui.graphical_psw.vault;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.telvivex.db.AccountApi;
import app.core.AppState;
import app.profile.UserProfile;
import app.ui.lock.vault.VaultOptionCheckListener;
import app.ui.lock.vault.VaultPinReceiver;
import app.ui.lock.vault.VaultSetLockHandler;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.dropbox.transfer.DownloadHelper;
import app.ui.lock.dotlock.DotLockUtils;

import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.contacts.EditHiddenContactsPopActivity;
import ws.cysano.im.ui.graphical_psw.DrawDotLockActivity;
import ws.cysano.im.ui.graphical_psw.SecurityQuestionActivity;
import ws.cysano.im.ui.graphical_psw.TurnOffGraphicalPswActivity;
import ws.cysano.im.ui.others.EmailSetActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class VaultSetLockActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each
     * launched screen has its own code.
     */
    public final int reqSecurityQuestion = 1;
    public final int reqTurnOff = 2;
    public final int reqDrawDot = 3;
    public final int reqEmailSet = 4;
    public final int reqHiddenContacts = 5;
    public CMCheckBox photoCheckBox;
    public CMCheckBox videoCheckBox;
    public CMCheckBox notepadCheckBox;
    public CMCheckBox docCheckBox;
    public CMCheckBox pwCheckBox;
    public CMCheckBox recCheckBox;
    public CMCheckBox applockCheckBox;
    /**
     * True only when getLockInfo gave a non-empty PIN or setLockEnabled set it; it decides whether
     * the turn-on row opens the turn-off screen or the recovery flow.
     */
    public boolean lockEnabled = false;
    public RelativeLayout turnOnLayout;
    public RelativeLayout changeLayout;
    public RelativeLayout removeDropboxLayout;
    public Button backButton;
    public ImageView coverImage;
    public MyVaultClientInstCallback vaultCallback;
    public LoadingDialog emailDialog;

    /**
     * Given to vaultCallback in initData and again on every onResume, so callback results reach
     * VaultSetLockHandler for this activity.
     */
    public Handler handler = new VaultSetLockHandler(this);

    /**
     * Section flags decoded by DotLockUtils.decodeFlags in initData and cleared in onPinReset.
     */
    public DotLockUtils.DotLockState lockSettings = new DotLockUtils.DotLockState();
    /**
     * One listener shared by all seven section checkboxes; attached only by bindListeners and
     * removed by resetCheckBoxes.
     */
    public CMCheckBox.OnCheckedChangeListener checkListener = new VaultOptionCheckListener(this);

    // reset, send email to reset drawdot
    public String resetCode = null;
    /**
     * Value returned by SecurityQuestionActivity, kept alongside resetCode while the email step is
     * pending and read through getNewLockValue.
     */
    public String newLockValue = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vault_setting_layout);
        // Views must exist before initData sets their checked state and visibility.
        findViews();
        initData();
        registerPinReceiver();
        // The number 255 passed here matches the empty 255 case in onActivityResult.
        DotLockUtils.checkDotLock(this, 255, 15);
    }


    @Override
    public void onDestroy() {
        // Pairs with registerPinReceiver, which runs in onCreate.
        unregisterReceiver(pinReceiver);
        // The dialog from sendResetEmail cannot be cancelled by the user, so it is dismissed here
        // if still showing, before the window goes away.
        Dialog dialog = emailDialog;
        if (dialog != null && dialog.isShowing()) {
            emailDialog.dismiss();
            emailDialog = null;
        }
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Detached while paused and re-registered in onResume, so callback results only arrive
        // while this screen is in front.
        Jucore.getInstance().unRegistInstCallback();
    }


    @Override
    public void onResume() {
        super.onResume();
        // vaultCallback is created in initData during onCreate, so it exists by the first
        // onResume.
        vaultCallback.registHandler(handler);
        Jucore.getInstance().registInstCallback(vaultCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // A result for 255 is dropped without any action.
        case 255:
            break;
        // Result of the Dropbox removal pop-up; RESULT_OK unlinks Dropbox and hides the row.
        case reqHiddenContacts:
            if (resultCode == RESULT_OK) {
                DownloadHelper.unlinkDropbox(this);
                removeDropboxLayout.setVisibility(View.GONE);
            }
            break;
        case reqSecurityQuestion:
            // The security question screen returns dot_lock_value; an empty or missing value stops
            // here, otherwise the email is sent only while AppState.isBusy is true and a toast is
            // shown when it is false.
            if (resultCode == RESULT_OK && data != null) {
                String value = data.getStringExtra("dot_lock_value");
                if (DateTextUtil.isEmpty(value)) {
                    return;
                }

                if (AppState.getInstance().isBusy) {
                    sendResetEmail(value);
                } else {
                    Toast.makeText(this, R.string.shape_psw_set_error, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        case reqTurnOff:
            if (resultCode == RESULT_OK) {
                // The turn-off screen succeeded, so the stored lock is wiped and the activity
                // closes.
                onPinReset();
            }
            break;
        case reqDrawDot:
            if (resultCode == RESULT_OK && data != null) {
                // Both extras default to false, so a result that lacks them does nothing.
                boolean isCorrect = data.getBooleanExtra("input_correct", false);
                boolean isForget = data.getBooleanExtra("forget", false);

                // Example: input_correct=true with forget=false opens the security question step;
                // input_correct=true with forget=true resets the lock; input_correct=false does
                // nothing.
                if (isCorrect) {
                    if (!isForget) {
                        startActivityForResult(new Intent(this, SecurityQuestionActivity.class), reqSecurityQuestion);
                    } else {
                        onPinReset();
                    }
                }
            }
            break;

        case reqEmailSet:
            // The result code of EmailSetActivity is not checked; the flow continues only when the
            // account now has a non-empty email.
            UserProfile account = AppState.getInstance().account;
            if (account == null) {
                return;
            }

            // check if email empty
            if (DateTextUtil.isEmpty(account.email)) {
                return;
            }

            Intent intent = new Intent(this, SecurityQuestionActivity.class);
            startActivityForResult(intent, reqSecurityQuestion);
            break;
        }
    }

    public final void registerPinReceiver() {
        // pinReceiver is a field initialized when the activity is constructed, so it exists
        // although it is declared below this call.
        IntentFilter intentFilter = new IntentFilter("ws.cysano.im.model.constant.ACTION_PIN");
        registerReceiver(pinReceiver, intentFilter);
    }

    public BroadcastReceiver pinReceiver = new VaultPinReceiver(this);

    /**
     * These static getters, and the setters further down, give any code holding an activity
     * reference access to its fields.
     */
    public static String getNewLockValue(VaultSetLockActivity activity) {
        return activity.newLockValue;
    }

    public static LoadingDialog getEmailDialog(VaultSetLockActivity activity) {
        return activity.emailDialog;
    }

    public static String getResetCode(VaultSetLockActivity activity) {
        return activity.resetCode;
    }

    public static RelativeLayout getTurnOnLayout(VaultSetLockActivity activity) {
        return activity.turnOnLayout;
    }

    public static void attachListeners(VaultSetLockActivity activity) {
        activity.bindListeners();
    }

    public static ImageView getCoverImage(VaultSetLockActivity activity) {
        return activity.coverImage;
    }

    public static CMCheckBox getPwCheckBox(VaultSetLockActivity activity) {
        return activity.pwCheckBox;
    }

    public static DotLockUtils.DotLockState getLockSettings(VaultSetLockActivity activity) {
        return activity.lockSettings;
    }

    public final void onPinReset() {
        // Clean value
        AccountApi.clearLockInfo(AppState.getInstance().getUserId(), this);
        // Clears the in-memory flags as well as the stored lock info, so the two agree.
        lockSettings.clear();
        TextView turnTV = (TextView) turnOnLayout.findViewById(R.id.turn_on_tv);
        turnTV.setText(R.string.shape_psw_turn_on_lock);
        // Unchecking with the listeners removed keeps checkListener from reacting to these
        // programmatic changes.
        resetCheckBoxes();
        coverImage.setVisibility(View.VISIBLE);

        lockEnabled = false;
        // The screen always closes after a reset rather than staying open in the off state.
        finish();
    }

    public final void resetCheckBoxes() {
        // Each listener is removed before setChecked(false) so the uncheck is not reported;
        // changeLayout loses its click listener too, so the change row stays inert until
        // bindListeners runs again.
        notepadCheckBox.setOnCheckedChangeListener(null);
        notepadCheckBox.setChecked(false);
        videoCheckBox.setOnCheckedChangeListener(null);
        videoCheckBox.setChecked(false);
        photoCheckBox.setOnCheckedChangeListener(null);
        photoCheckBox.setChecked(false);
        docCheckBox.setOnCheckedChangeListener(null);
        docCheckBox.setChecked(false);
        pwCheckBox.setOnCheckedChangeListener(null);
        pwCheckBox.setChecked(false);
        recCheckBox.setOnCheckedChangeListener(null);
        recCheckBox.setChecked(false);
        applockCheckBox.setOnCheckedChangeListener(null);
        applockCheckBox.setChecked(false);
        changeLayout.setOnClickListener(null);
    }

    /**
     * Init UI
     */
    public final void initData() {
        long user_id = AppState.getInstance().getUserId();
        boolean hasToken = DownloadHelper.hasDropboxToken(this, user_id);
        if (hasToken) {
            removeDropboxLayout.setVisibility(View.VISIBLE);
        }
        // When non-null, index 1 holds the section flags as a decimal string and index 4 the PIN,
        // so the array needs at least five entries.
        String info[] = AccountApi.getLockInfo(AppState.getInstance().getUserId(), this);

        if (info != null) {
            String flagStr = info[1];

            if (!DateTextUtil.isEmpty(flagStr)) {
                int flags = 0;
                try {
                    // A malformed value is logged and flags stays 0, which is still passed to
                    // decodeFlags.
                    flags = Integer.valueOf(flagStr);
                } catch (Throwable e) {
                    Logger.error("initData", "setlockactivity error");
                }

                DotLockUtils.decodeFlags(flags, lockSettings);

                // No listener is attached yet, so restoring the saved state does not trigger
                // checkListener.
                photoCheckBox.setChecked(lockSettings.photoFlag);
                videoCheckBox.setChecked(lockSettings.videoFlag);
                notepadCheckBox.setChecked(lockSettings.notepadFlag);
                docCheckBox.setChecked(lockSettings.docFlag);
                pwCheckBox.setChecked(lockSettings.passwordFlag);
                recCheckBox.setChecked(lockSettings.recordingFlag);
                applockCheckBox.setChecked(lockSettings.applockFlag);
            }
            String pin = info[4];
            if (!DateTextUtil.isEmpty(pin)) {
                // Only a non-empty PIN marks the lock as on; the flags alone do not.
                lockEnabled = true;
                TextView turnTV = (TextView) turnOnLayout.findViewById(R.id.turn_on_tv);
                turnTV.setText(R.string.shape_psw_off);
            }

            // With the lock off, the cover stays visible and neither the checkboxes nor
            // changeLayout get listeners.
            if (lockEnabled) {
                bindListeners();
                coverImage.setVisibility(View.GONE);
            }
        }

        // Built once here, so each onResume re-registers the same callback instance.
        vaultCallback = new MyVaultClientInstCallback(this);
        vaultCallback.registHandler(handler);
    }

    /**
     * Find UI
     */
    public final void findViews() {
        // Only the back button, Dropbox row and turn-on row get click listeners here; changeLayout
        // is wired later by bindListeners, and only when the lock is on.
        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        photoCheckBox = (CMCheckBox) findViewById(R.id.photo_checkbox);
        videoCheckBox = (CMCheckBox) findViewById(R.id.video_checkbox);
        notepadCheckBox = (CMCheckBox) findViewById(R.id.notepad_checkbox);
        docCheckBox = (CMCheckBox) findViewById(R.id.doc_checkbox);
        pwCheckBox = (CMCheckBox) findViewById(R.id.pw_checkbox);
        recCheckBox = (CMCheckBox) findViewById(R.id.rec_checkbox);
        applockCheckBox = (CMCheckBox) findViewById(R.id.applock_checkbox);

        removeDropboxLayout = (RelativeLayout) findViewById(R.id.remove_dropbox_layout);
        removeDropboxLayout.setOnClickListener(this);
        turnOnLayout = (RelativeLayout) findViewById(R.id.turn_on_layout);
        turnOnLayout.setOnClickListener(this);
        changeLayout = (RelativeLayout) findViewById(R.id.change_layout);
        coverImage = (ImageView) findViewById(R.id.cover_imageview);

    }

    /**
     * Called from initData when the lock is on, and through attachListeners.
     */
    public final void bindListeners() {
        notepadCheckBox.setOnCheckedChangeListener(checkListener);
        videoCheckBox.setOnCheckedChangeListener(checkListener);
        photoCheckBox.setOnCheckedChangeListener(checkListener);
        docCheckBox.setOnCheckedChangeListener(checkListener);
        pwCheckBox.setOnCheckedChangeListener(checkListener);
        recCheckBox.setOnCheckedChangeListener(checkListener);
        applockCheckBox.setOnCheckedChangeListener(checkListener);

        changeLayout.setOnClickListener(this);
    }

    /**
     * Opens the pattern check for the change row; its result is handled in the reqDrawDot case.
     */
    public final void openDrawDotLock() {
        Intent intent = new Intent(this, DrawDotLockActivity.class);
        intent.putExtra("need_open_door", false);
        startActivityForResult(intent, reqDrawDot);
    }

    public final void openTurnOffPassword() {
        Intent intent = new Intent(this, TurnOffGraphicalPswActivity.class);
        startActivityForResult(intent, reqTurnOff);
    }

    /**
     * Without an email the user goes to EmailSetActivity first, whose result leads on to
     * SecurityQuestionActivity; with one, the security question opens directly. A null account
     * does nothing.
     */
    public final void chooseRecoveryMethod() {
        UserProfile account = AppState.getInstance().account;
        if (account == null) {
            return;
        }

        if (DateTextUtil.isEmpty(account.email)) {
            Intent intent = new Intent(this, EmailSetActivity.class);
            startActivityForResult(intent, reqEmailSet);
        } else {
            Intent intent = new Intent(this, SecurityQuestionActivity.class);
            startActivityForResult(intent, reqSecurityQuestion);
        }

    }

    /**
     * Click Listener
     */
    @Override
    public void onClick(View view) {
        // A tap that comes too soon after the previous one is dropped, so a double tap cannot
        // start two activities.
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
        case R.id.back_button:
            finish();
            break;
        case R.id.remove_dropbox_layout:
            Intent intent = new Intent(this, EditHiddenContactsPopActivity.class);
            // The pop-up's RESULT_OK answer, under reqHiddenContacts, is what unlinks Dropbox.
            intent.putExtra("type", 3);
            startActivityForResult(intent, reqHiddenContacts);
            break;

        case R.id.change_layout:
            openDrawDotLock();
            break;

        case R.id.turn_on_layout:
            // The changed flag is set before either branch, even if the user later backs out.
            FileUtils.setLockSettingChanged(true);
            if (lockEnabled) {
                openTurnOffPassword();
            } else {
                chooseRecoveryMethod();
            }
            break;
        }
    }

    /**
     * Each setter returns the value it stores, so a caller can assign and use it in one
     * expression.
     */
    public static String setNewLockValue(VaultSetLockActivity activity, String newLockValue) {
        activity.newLockValue = newLockValue;
        return newLockValue;
    }

    public static String setResetCode(VaultSetLockActivity activity, String resetCode) {
        activity.resetCode = resetCode;
        return resetCode;
    }

    public static LoadingDialog setEmailDialog(VaultSetLockActivity activity, LoadingDialog emailDialog) {
        activity.emailDialog = emailDialog;
        return emailDialog;
    }

    public static boolean setLockEnabled(VaultSetLockActivity activity, boolean lockEnabled) {
        activity.lockEnabled = lockEnabled;
        return lockEnabled;
    }

    public final void sendResetEmail(String value) {
        Logger.info("VaultSetLockActivity", "sendPIN, send Email");
        newLockValue = value;
        // A new random code is made on every call and replaces any earlier one, so only the latest
        // email's code matches resetCode.
        resetCode = DotLockUtils.generateRandomCode();

        String subject = getResources().getString(R.string.reset_pin_email_subject);
        // The reset code fills the format argument of reset_pin_content.
        String text = String.format(getResources().getString(R.string.reset_pin_content), resetCode);
        // Needs AppState's account to be non-null; in this class the method is only reached from
        // the reqSecurityQuestion result, and the mail goes to the account's email.
        Jucore.getInstance().getClientInstance().SendEmail(0L, 0, AppState.getInstance().account.email, subject, text, null, null, null);

        // show dialog
        emailDialog = new LoadingDialog(this);
        emailDialog.show();
        // The user cannot dismiss the dialog; onDestroy closes it if it is still showing.
        emailDialog.setCancelable(false);
    }
}
