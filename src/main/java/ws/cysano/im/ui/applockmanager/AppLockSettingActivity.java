/*
 * Shows the lock settings of one app package: a preview of its chosen lock style and a
 * password-lock checkbox. onCreate binds the views and reads 'packageName' from the Intent.
 * onResume then reloads the stored record each time the screen comes to the front. Choosing a
 * style opens AppLockChoiceActivity with request code 101 and this screen's extras, and
 * onActivityResult rereads the record when that returns OK. Style codes and their drawables come
 * from AppLockScreenActivity's constants and its getScreenBackground.
 */
package ws.cysano.im.ui.applockmanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import app.telvivex.db.LockAppTable;
import app.core.AppState;
import app.ui.dialog2.CustomDialog;
import app.applock.AppLockDataManager;
import app.applock.SettingDismissListener;
import app.applock.SettingUpgradeListener;
import app.util.DateTextUtil;

import ws.cysano.im.model.applockmanager.LockAppData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class AppLockSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Style code being previewed; 0 means none has been read, and onResume replaces any value of 0
     * or below with screenTypeColor3.
     */
    public int lockType = 0;

    public boolean locked = false;

    public String packageName = "";

    public CheckBox passwordCheckBox;
    public ImageView currentImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_setting);

        initViews();
        // Both steps must finish before onResume, which uses the checkbox and packageName.
        loadPackageName();
    }

    @Override
    public void onResume() {
        super.onResume();

        LockAppData laData = LockAppTable.getLockAppData(packageName);
        if (laData != null) {
            // The stored style is used only once a background has been saved; otherwise lockType
            // keeps its earlier value, which starts at 0.
            if (laData.getBackgroundSaved() == 1 && !DateTextUtil.isEmpty(laData.getLockBackground())) {
                lockType = Integer.parseInt(laData.getLockBackground()) ;
            }
            locked = (laData.getPasswordLock() == 1);
        }

        // Example: a record with no saved background leaves lockType at 0, so the preview shows
        // color style 3.
        if (lockType <= 0) {
            lockType = AppLockScreenActivity.screenTypeColor3;
        }

        if (locked == true) {
            this.passwordCheckBox.setChecked(true);
            // saveLockData forces the password lock on for body and code styles, so for those
            // styles the checkbox stays checked and cannot be changed.
            if ((lockType == AppLockScreenActivity.screenTypeBodyBlack)
                    || (lockType == AppLockScreenActivity.screenTypeBodyWhite)
                    || (lockType == AppLockScreenActivity.screenTypeCodeBlack)
                    || (lockType == AppLockScreenActivity.screenTypeCodeWhite)) {
                this.passwordCheckBox.setEnabled(false);
            } else {
                this.passwordCheckBox.setEnabled(true);
            }

        } else {
            this.passwordCheckBox.setChecked(false);
        }
        refreshCurrentImage();
    }

    /**
     * Color styles are previewed uncropped; picture, body and code styles are cropped around the
     * vertical middle. Codes outside 1 to 10 leave the current image unchanged.
     */
    public void refreshCurrentImage() {
        if ((lockType == AppLockScreenActivity.screenTypeColor1)
                || (lockType == AppLockScreenActivity.screenTypeColor2)
                || (lockType == AppLockScreenActivity.screenTypeColor3)) {
            setCurrentImage(false);
        } else if (lockType == AppLockScreenActivity.screenTypePic1
                || (lockType == AppLockScreenActivity.screenTypePic2)
                || (lockType == AppLockScreenActivity.screenTypePic3)
                || (lockType == AppLockScreenActivity.screenTypeBodyBlack)
                || (lockType == AppLockScreenActivity.screenTypeBodyWhite)
                || (lockType == AppLockScreenActivity.screenTypeCodeBlack)
                || (lockType == AppLockScreenActivity.screenTypeCodeWhite)) {
            setCurrentImage(true);
        }
    }

    /**
     * Crops the loaded background to at most a square. With ifCrop the square is taken from the
     * vertical centre, otherwise from the top. Example: a 480x800 bitmap gives offY (800-480)/2 =
     * 160, so rows 160 to 640 are kept when cropping and rows 0 to 480 when not. For a wide
     * 800x480 bitmap, offY clamps to 0 and cropHeight is 480, so the whole bitmap is kept.
     */
    public void setCurrentImage(boolean ifCrop) {
        Bitmap mBitmap = AppLockDataManager.loadBitmap(this, AppLockScreenActivity.getScreenBackground(lockType), 2);
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();

        int offY = 0;

        if (ifCrop) {
            offY = (height - width) / 2;

            if (offY < 0) {
                offY = 0;
            }
        }

        int cropHeight = height > width ? width : height;

        mBitmap = Bitmap.createBitmap(mBitmap, 0, offY, width, cropHeight);
        this.currentImage.setImageBitmap(mBitmap);
    }

    /**
     * After the chooser returns OK, rereads the record and updates lockType and whether the
     * checkbox can be changed. An empty stored background sets lockType to 0, which
     * refreshCurrentImage then ignores.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                LockAppData lData = LockAppTable.getLockAppData(packageName);
                if (lData != null && lData.getBackgroundSaved() == 1) {
                    if (DateTextUtil.isEmpty(lData.getLockBackground())) {
                        this.lockType = 0;
                    } else {
                        this.lockType = Integer.parseInt(lData.getLockBackground());
                    }

                    if ((this.lockType == AppLockScreenActivity.screenTypeBodyBlack)
                            || (this.lockType == AppLockScreenActivity.screenTypeBodyWhite)
                            || (this.lockType == AppLockScreenActivity.screenTypeCodeBlack)
                            || (this.lockType == AppLockScreenActivity.screenTypeCodeWhite)) {
                        this.passwordCheckBox.setEnabled(false);
                    } else {
                        this.passwordCheckBox.setEnabled(true);
                    }
                }
                // Runs even when no saved record is found, so the preview shows the current
                // lockType either way.
                refreshCurrentImage();
            }
        }
    }

    /*
     * initial all views on the page
     */
    public final void initViews() {
        this.passwordCheckBox = (CheckBox) this.findViewById(R.id.applock_passwd_checkbox);
        this.currentImage = (ImageView) this.findViewById(R.id.applock_setting_current_img);
    }

    /*
     * initial the packagename variable
     */
    public final void loadPackageName() {
        Intent intent = getIntent();
        this.packageName = intent.getStringExtra("packageName");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.applock_setting_choice_relativelayout:
            Intent intent = new Intent();
            intent.setClass(this, AppLockChoiceActivity.class);
            // Copies all of this screen's extras, including packageName, into the chooser's
            // Intent.
            intent.putExtras(this.getIntent());
            startActivityForResult(intent, 101);
            break;
        case R.id.applock_passwd_checkbox:
            CheckBox checkBox = (CheckBox) v;
            boolean checked = checkBox.isChecked();
            boolean lockedBackupTemp = checked ? true : false;
            // When the warning is due, the tap is undone by restoring the previous checkbox state
            // and the premium dialog is shown; nothing is saved.
            if (AppLockDataManager.isRootWarningDue(this)) {
                checkBox.setChecked(!lockedBackupTemp);
                showLockDialog(3, null);

            } else {
                // Otherwise the new state is written at once. When there is no stored record, the
                // checkbox changes but nothing is stored.
                LockAppData laData = LockAppTable.getLockAppData(packageName);
                if (laData != null) {
                    laData.setPasswordLock(lockedBackupTemp == true ? 1 : 0);
                    AppLockDataManager.getInstance(this).updateLockedApp(AppState.getInstance().getUserId(),
                            packageName, laData);
                }
            }
            break;
        case R.id.applock_setting_back_btn:
            finish();
            break;
        }

    }

    /**
     * Returns early while the activity is finishing, so no dialog is attached to a closing
     * activity. Only id 3 fills in a title, message and buttons.
     */
    public void showLockDialog(int dialogID, Bundle bundle) {

        if (isFinishing()) {
            return;
        }

        CustomDialog confirmDialog = null;
        confirmDialog = new CustomDialog(this);
        if (dialogID == 3) {
            confirmDialog.setTitle(R.string.applock_dialog_note_title);
            StringBuffer sb = new StringBuffer();
            sb.append(this.getResources().getString(R.string.private_premium_tip));
            confirmDialog.showMessage(sb.toString());

            confirmDialog.setNegativeButton(R.string.more_activity_rate_cancel, new SettingDismissListener(this,
                    confirmDialog));

            confirmDialog.setPositiveButton(R.string.applock_manager_more_dlgbtn, new SettingUpgradeListener(this,
                    confirmDialog));

        }
        confirmDialog.show();
    }
}
