/*
 * Hosts a two-item list dialog without a content view: "restore" resets appearance settings, and
 * "cancel" closes the screen. Restoring clears lock screen settings and images and deletes the
 * background and lock screen directories. It also resets group, friend and chat settings for the
 * current user, and stores false for "isShowLogin" and the four gesture flags that
 * AppearPSWShowActivity reads. A confirmation dialog is shown, and its OK button gets an
 * AppearRestoreClickListener built from the list listener.
 */
package ws.cysano.im.ui.others;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import app.telvivex.db.ChatSettingDao;
import app.telvivex.db.FriendDbHelper;
import app.telvivex.db.GroupManager;
import app.telvivex.db.LockScreenTable;
import app.telvivex.db.SettingDatabase;
import app.core.AppState;
import app.model.net.AppPaths;
import app.ui.dialog2.CustomDialog;
import app.ui.dialog2.ListDialog;
import app.lock.listeners.AppearRestoreCancelListener;
import app.lock.listeners.AppearRestoreClickListener;
import app.util.FileUtils;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class AppearRestoreActivity extends BaseActivity {
    public final String TAG = "AppearRestoreActivity";
    public ListDialog actionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is shown without setContentView, so the dialog is all the screen presents.
        // Cancelling it goes to AppearRestoreCancelListener.
        showRestoreDialog();

    }

    public final void showRestoreDialog() {
        // The array order fixes the which values handled in RestoreOptionListener: index 0 is
        // restore and index 1 is cancel.
        String[] items = new String[]{getString(R.string.appearance_restore), getString(R.string.cancel)};
        actionDialog = new ListDialog(this, new RestoreOptionListener());
        actionDialog.setOnCancelListener(new AppearRestoreCancelListener(this));
        actionDialog.setItems(items);
        actionDialog.show();
    }

    public class RestoreOptionListener implements DialogInterface.OnClickListener {
        /** The screen this listener belongs to (AppearRestoreClickListener closes it). */
        public final AppearRestoreActivity activity = AppearRestoreActivity.this;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    // The confirmation dialog is built and shown before any reset runs, and every
                    // reset step below runs in this same click call.
                    CustomDialog restoreDialog = new CustomDialog(AppearRestoreActivity.this);
                    restoreDialog.setTitle(R.string.info);
                    restoreDialog.showMessage(getString(R.string.appear_settting_restore));
                    restoreDialog.showSingleButton(R.string.ok, new AppearRestoreClickListener(this));
                    restoreDialog.show();

                    LockScreenTable.resetSettings(AppearRestoreActivity.this);
                    LockScreenTable.resetImages(AppearRestoreActivity.this);
                    // The files in both directories are deleted after the lock screen table reset,
                    // so no stored image setting is left pointing at them.
                    FileUtils.deleteFiles(AppPaths.BACKGROUND_DIR);
                    FileUtils.deleteFiles(AppPaths.LOCK_SCREEN_DIR);
                    
                    //1.group
                    GroupManager.resetGroupSettings(AppearRestoreActivity.this);
                    
                    //2.friend
                    FriendDbHelper.resetFriendSettings(AppearRestoreActivity.this);
            		
            		//3.chat font size
            		ChatSettingDao.resetChatSetting(AppearRestoreActivity.this, AppState.getInstance().getUserId());
            		
            		//4.hidden login password display
            		SettingDatabase.saveSetting("isShowLogin", false, AppearRestoreActivity.this);
            		// All four gesture flags false is the state AppearPSWShowActivity treats as no
            		// gesture enabled.
            		SettingDatabase.saveSetting("login_Pwd_pinch", false, AppearRestoreActivity.this);
            		SettingDatabase.saveSetting("login_Pwd_corner", false, AppearRestoreActivity.this);
            		SettingDatabase.saveSetting("login_Pwd_tap", false, AppearRestoreActivity.this);
            		SettingDatabase.saveSetting("login_Pwd_hold", false, AppearRestoreActivity.this);
            		
                    break;
                case 1:
                    AppearRestoreActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
