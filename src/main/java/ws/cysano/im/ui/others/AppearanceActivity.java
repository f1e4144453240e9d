/*
 * Serves as the hub for appearance settings. Each row opens another screen (chat font size, chat
 * background, lock screen, login gestures, change logo, restore), and the checkbox switches the
 * "isShowLogin" flag. onResume rereads stored state each time the screen comes to the front, so
 * changes made in child screens show up here. The change logo screen is started for a result, and
 * a true "hasLogout" extra from it makes leaving this screen finish every activity in
 * ActivityStack and open SignInActivity. initViews hides rows based on AppInstalledUtil package
 * checks.
 */
package ws.cysano.im.ui.others;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ActivityStack;
import app.core.AppState;
import app.lock.listeners.AppearanceCallback;
import app.premium.analytics.PremiumFeatureTypes;
import app.telvivex.db.ChatSettingDao;
import app.telvivex.db.SettingDatabase;
import app.util.AppInstalledUtil;
import app.core.AlertHelper;

import ws.cysano.im.ui.login_registe.SignInActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class AppearanceActivity extends BaseActivity implements OnClickListener {
    public RelativeLayout changeLogoRelativeLayout;
    public RelativeLayout lockScreenRelativeLayout;
    public RelativeLayout chatBackgroundRelativeLayout;
    public RelativeLayout fontSizeRelativeLayout;
    public RelativeLayout chatFontRelativeLayout;
    public RelativeLayout pswRelativeLayout;
    public TextView fontSizeOptionTextView;
    public CMCheckBox passwordCheckBox;
    public Button backButton;
    public Button restoreButton;
    public RelativeLayout restoreRelativeLayout;
    // set from the change logo screen result; true sends the user back to sign in
    public boolean hasLogout = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.appearance);
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the change logo request is handled, and the result code is not checked. Any
            // returned intent carrying the extra sets hasLogout, while a null intent leaves the
            // earlier value.
            case 65283:
                if (data != null) {
                    hasLogout = data.getBooleanExtra("hasLogout", false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static entry point that just calls openLockScreenSetting on the given screen.
     */
    public static void requestLockScreen(AppearanceActivity act) {
        act.openLockScreenSetting();
    }

    public final void openLockScreenSetting() {
        String[] storagePermissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // When requestPermission returns true, the lock screen setting opens at once. When it
        // returns false, nothing starts here, and AppearanceCallback is handed this screen.
        if (requestPermission("AppearanceActivityClickLockScreenItem", "storage", true, storagePermissions, new AppearanceCallback(this))) {
            Intent intent = new Intent();
            intent.setClass(AppearanceActivity.this, LockScreenSetActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        int fontSize = ChatSettingDao.getChatSetting(this, AppState
                .getInstance().getUserId()).fontSize;
        
        // Font size maps 0 to normal, 1 to middle, and any other value to large; for example, 2 or
        // -1 both show the large label.
        if (fontSize == 0) {
            fontSizeOptionTextView.setText(getString(R.string.appearance_chatfont_normal));
        } else if (fontSize == 1) {
            fontSizeOptionTextView.setText(getString(R.string.appearance_chatfont_middle));
        } else {
            fontSizeOptionTextView.setText(getString(R.string.appearance_chatfont_large));
        }
        
        // This is reread on every resume, so a flag cleared by AppearPSWShowActivity.finish is
        // reflected when the user comes back.
        boolean isShowLogin = SettingDatabase.getBooleanSetting("isShowLogin", this);
        passwordCheckBox.setChecked(isShowLogin);
        
        if(isShowLogin)
        {//show login pwd
        	pswRelativeLayout.setVisibility(View.VISIBLE);
        }else{//hide login pwd
        	pswRelativeLayout.setVisibility(View.GONE);
        }
        
        //on CMN, turn the option off when no gesture is enabled
        if (AppInstalledUtil.isCmnPackage(this)) {
            boolean isCorner = SettingDatabase.getBooleanSetting("login_Pwd_corner", this);
            boolean isHold = SettingDatabase.getBooleanSetting("login_Pwd_hold", this);
            boolean isTap = SettingDatabase.getBooleanSetting("login_Pwd_tap", this);
            boolean isPinch = SettingDatabase.getBooleanSetting("login_Pwd_pinch", this);

            // With isCmnPackage true and all four gesture flags false, the option is forced off on
            // screen and in storage, even if "isShowLogin" was stored true.
            if (!isCorner && !isHold && !isTap && !isPinch) {
                pswRelativeLayout.setVisibility(View.GONE);
                passwordCheckBox.setChecked(false);
                SettingDatabase.saveSetting("isShowLogin", false, this);
            }
        }
    }

    @Override
    public void finish() {
        // ActivityStack clears the other screens before SignInActivity starts, and super.finish
        // then closes this one.
        if (hasLogout) {
            ActivityStack.getInstance().finishAll();
            Intent intent = new Intent(this, SignInActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.appear_chat_font_size_relativelayout:
                intent = new Intent();
                intent.setClass(AppearanceActivity.this, ChatFontSizeActivity.class);
                startActivity(intent);
                break;

            case R.id.appear_chat_background_relativelayout:
                intent = new Intent();
                intent.setClass(AppearanceActivity.this, ChatBgSetActivity.class);
                startActivity(intent);
                break;
            case R.id.appear_back_btn:
                // With hasLogout set, the back button clears the stack and opens sign in directly.
                // Otherwise finish runs, and it checks hasLogout itself.
                if (hasLogout) {
                    ActivityStack.getInstance().finishAll();
                    intent = new Intent(this, SignInActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
                break;
            case R.id.appear_lockscreen_relativelayout:
                openLockScreenSetting();
                break;
            case R.id.appearance_bringup_psw_relativelayout:
                intent = new Intent();
                intent.setClass(AppearanceActivity.this, AppearPSWShowActivity.class);
                startActivity(intent);
                break;
            case R.id.appearance_password_checkbox:
                // Without the basic premium feature, alert "B3" shows and the method returns
                // before the toggle, so the checkbox and the stored flag stay as they were.
                if (!PremiumFeatureTypes.hasBasicPremiumFeature()) {
                    AlertHelper.showAlert("B3", this);
                    return;
                }
                CMCheckBox cb = (CMCheckBox) v;
                // The box is toggled by hand and then read, so the stored value is the new checked
                // state. Turning it on also opens the gesture options screen at once.
                cb.toggle();
                boolean isChecked = passwordCheckBox.isChecked();

                SettingDatabase.saveSetting("isShowLogin", isChecked, this);
                if (isChecked) {
                    pswRelativeLayout.setVisibility(View.VISIBLE);
                    intent = new Intent();
                    intent.setClass(AppearanceActivity.this, AppearPSWShowActivity.class);
                    startActivity(intent);
                } else {
                    pswRelativeLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.appear_changeLogo_relativelayout:
                Intent logoIntent = new Intent();
                logoIntent.setClass(AppearanceActivity.this, ChangeLogoSetActivity.class);
                // 65283 is the request code that onActivityResult matches in order to read
                // "hasLogout".
                startActivityForResult(logoIntent, 65283);
                break;
            case R.id.appear_restore_button:
                intent = new Intent();
                intent.setClass(AppearanceActivity.this, AppearRestoreActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    // Init views.
    public final void initViews() {
        backButton = (Button) findViewById(R.id.appear_back_btn);
        backButton.setOnClickListener(this);
        
        restoreButton = (Button) findViewById(R.id.appear_restore_button);
        restoreButton.setOnClickListener(this);

        fontSizeRelativeLayout = (RelativeLayout) findViewById(R.id.appear_chat_font_size_relativelayout);
        fontSizeRelativeLayout.setOnClickListener(this);
        
        chatBackgroundRelativeLayout = (RelativeLayout) findViewById(R.id.appear_chat_background_relativelayout);
        chatBackgroundRelativeLayout.setOnClickListener(this);

        lockScreenRelativeLayout =  (RelativeLayout) findViewById(R.id.appear_lockscreen_relativelayout);
        lockScreenRelativeLayout.setOnClickListener(this);
        
        changeLogoRelativeLayout = (RelativeLayout) findViewById(R.id.appear_changeLogo_relativelayout);
        changeLogoRelativeLayout.setOnClickListener(this);
        
        fontSizeOptionTextView = (TextView) findViewById(R.id.appear_chat_font_size_option);
        
        passwordCheckBox = (CMCheckBox) findViewById(R.id.appearance_password_checkbox);
        passwordCheckBox.setOnClickListener(this);
        
        pswRelativeLayout = (RelativeLayout) findViewById(R.id.appearance_bringup_psw_relativelayout);
        pswRelativeLayout.setOnClickListener(this);
        
        chatFontRelativeLayout = (RelativeLayout)findViewById(R.id.appear_chat_font_relativelayout);
        
        restoreRelativeLayout = (RelativeLayout) findViewById(R.id.appear_restore_relativelayout);

        // Each package check hides rows with GONE, so the remaining rows close up in the layout.
        if (AppInstalledUtil.isCmnPackage(this)
                || AppInstalledUtil.isSentryPackage(this)
                || AppInstalledUtil.isSafetexPackage(this)) {
            changeLogoRelativeLayout.setVisibility(View.GONE);
        }
        
        if (AppInstalledUtil.isVaultPackage(this)) {
            chatFontRelativeLayout.setVisibility(View.GONE);
            restoreRelativeLayout.setVisibility(View.GONE);
        }
    }
}
