/*
 * Lets the user switch four login gesture options (corner, hold, tap, pinch). Each option is
 * stored as a boolean in SettingDatabase under its own "login_Pwd_*" key and mirrored by the
 * visibility of a check image. initViews binds the images, and restoreViewStates shows each image
 * whose saved flag is true. onClick flips an image and its stored flag together, so the screen and
 * storage stay in step. finish treats the images as the current state: when none is shown, it
 * stores "isShowLogin" as false. The first switch of any option shows a tip dialog once.
 */
package ws.cysano.im.ui.others;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.telvivex.db.SettingDatabase;
import app.ui.dialog2.CustomDialog;
import app.util.AppInstalledUtil;
import app.core.account.AccountConstants;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class AppearPSWShowActivity extends BaseActivity implements OnClickListener {
    public ImageView pinchImageView;
    public ImageView cornerImageView;
    public ImageView tapThreeImageView;
    public ImageView holdImageView;
    public TextView tipTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.appear_psw_show);
        initViews();
        // restoreViewStates reads the fields that initViews assigns, so it must run second or it
        // would dereference null views.
        restoreViewStates();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void restoreViewStates() {
        // This only turns images on; an image whose flag is false keeps the visibility the layout
        // gives it.
        if (SettingDatabase.getBooleanSetting("login_Pwd_corner", this)) {
            cornerImageView.setVisibility(View.VISIBLE);
        }
        if (SettingDatabase.getBooleanSetting("login_Pwd_hold", this)) {
            holdImageView.setVisibility(View.VISIBLE);
        }
        if (SettingDatabase.getBooleanSetting("login_Pwd_tap", this)) {
            tapThreeImageView.setVisibility(View.VISIBLE);
        }
        if (SettingDatabase.getBooleanSetting("login_Pwd_pinch", this)) {
            pinchImageView.setVisibility(View.VISIBLE);
        }

        // INVISIBLE hides the tip but keeps its space in the layout.
        if (AppInstalledUtil.isCmnPackage(this)) {
            tipTextView.setVisibility(View.INVISIBLE);
        }
    }

    public final void initViews() {
    	cornerImageView = (ImageView) findViewById(R.id.appear_psw_show_corner_imageview);
        holdImageView = (ImageView) findViewById(R.id.appear_psw_show_hold_imageview);
        tapThreeImageView = (ImageView) findViewById(R.id.appear_psw_show_tap_three_imageview);
        pinchImageView = (ImageView) findViewById(R.id.appear_psw_show_pinch_imageview);
        tipTextView = (TextView) findViewById(R.id.appear_psw_show_tip_textview);
    }

    @Override
    public void finish() {
        // Only GONE counts as off. When all four images are GONE, no gesture is enabled, so
        // "isShowLogin" is cleared; AppearanceActivity reads that flag on resume and hides its
        // gesture row.
        if(cornerImageView.getVisibility() == View.GONE && holdImageView.getVisibility() == View.GONE && tapThreeImageView.getVisibility() == View.GONE && pinchImageView.getVisibility() == View.GONE){
            SettingDatabase.saveSetting("isShowLogin", false, this);
          
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //finish current activity
            case R.id.appear_psw_show_back_btn:
                finish();
                break;
            case R.id.appear_psw_show_corner_relativelayout:
                // The tip check runs before the toggle on every option, so whichever option is
                // touched first triggers the one-time dialog.
                showFirstTimeTip();
                // The test is against GONE, not VISIBLE, so an INVISIBLE image counts as on and
                // the next tap switches it to GONE and stores false.
                if(cornerImageView.getVisibility() == View.GONE){
                    cornerImageView.setVisibility(View.VISIBLE);
                    SettingDatabase.saveSetting("login_Pwd_corner", true, this);
                }else{
                    cornerImageView.setVisibility(View.GONE);
                    SettingDatabase.saveSetting("login_Pwd_corner", false, this);
                }
                break;
            case R.id.appear_psw_show_hold_relativelayout:
                showFirstTimeTip();
                if(holdImageView.getVisibility() == View.GONE){
                	holdImageView.setVisibility(View.VISIBLE);
                    SettingDatabase.saveSetting("login_Pwd_hold", true, this);
                }else{
                	holdImageView.setVisibility(View.GONE);
                    SettingDatabase.saveSetting("login_Pwd_hold", false, this);
                }
                break;
            case R.id.appear_psw_show_tap_three_relativelayout:
                showFirstTimeTip();
                if(tapThreeImageView.getVisibility() == View.GONE){
                	tapThreeImageView.setVisibility(View.VISIBLE);
                    SettingDatabase.saveSetting("login_Pwd_tap", true, this);
                }else{
                	tapThreeImageView.setVisibility(View.GONE);
                    SettingDatabase.saveSetting("login_Pwd_tap", false, this);
                }
                break;
            case R.id.appear_psw_show_pinch_relativelayout:
                showFirstTimeTip();
                if(pinchImageView.getVisibility() == View.GONE){
                	pinchImageView.setVisibility(View.VISIBLE);
                    SettingDatabase.saveSetting("login_Pwd_pinch", true, this);
                }else{
                	pinchImageView.setVisibility(View.GONE);
                    SettingDatabase.saveSetting("login_Pwd_pinch", false, this);
                }
                
                break;
            default:
                break;
        }
    }

    public final void showFirstTimeTip() {
        // The shown flag is saved before the dialog is built, so the tip appears at most once,
        // however the dialog is then closed.
        if (!SettingDatabase.getBooleanSetting(AccountConstants.LOGIN_PWD_TIP_SHOWN, this)) {
            SettingDatabase.saveSetting(AccountConstants.LOGIN_PWD_TIP_SHOWN, true, this);

            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.Key_6717);
        	dialog.showMessage(getResources().getString(R.string.Key_6718));
            dialog.showSingleButton(R.string.ok, null);
            dialog.show();
        }
    }
}
