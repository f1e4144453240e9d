/*
 * Offers two sources for the lock screen photo and hands off to an album screen. The system row
 * opens VisibleAlbumListActivity with fixed flags in a bundle. The hidden row first checks premium
 * status in isCmnPackage builds, then checks that the current user has a photo album. Both
 * hand-offs finish this screen so that back does not return here, while the premium prompt or the
 * no-album dialog keeps it open.
 */
package ws.cysano.im.ui.others;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.core.AppContext;
import app.ui.dialog2.CustomDialog;
import app.util.AccountDialogs;
import app.util.AppInstalledUtil;
import app.premium.analytics.PremiumFeatureTypes;
import app.telvivex.db.AlbumDataTableOperation;

import ws.cysano.im.ui.albums.AlbumsActivity1;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Lets the user choose a lock screen photo.
 */

public class LockScreenPhotoActivity extends BaseActivity implements View.OnClickListener {
    public Button backButton;
    public RelativeLayout hiddenPhotoLayout;
    public RelativeLayout sysPhotoLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lockscreen_photo);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void initViews() {
        backButton = (Button) findViewById(R.id.appearance_lockscreen_back_btn);
        backButton.setOnClickListener(this);

        sysPhotoLayout = (RelativeLayout) findViewById(R.id.appear_choose_sysphoto_relativelayout);
        sysPhotoLayout.setOnClickListener(this);

        hiddenPhotoLayout = (RelativeLayout) findViewById(R.id.appear_choose_hiddenphoto_relativelayout);
        hiddenPhotoLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.appearance_lockscreen_back_btn:
            finish();
            break;
        case R.id.appear_choose_sysphoto_relativelayout:
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Fixed flags bundled for VisibleAlbumListActivity; this path carries no choice made
            // on this screen.
            bundle.putBoolean("checktype", false);
            bundle.putInt("lockscrtype", 1);
            bundle.putBoolean("showChoosePhoto", true);
            intent.setClass(LockScreenPhotoActivity.this, VisibleAlbumListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            break;
        case R.id.appear_choose_hiddenphoto_relativelayout:
            // The premium check applies only when isCmnPackage holds; a non-premium user there
            // sees the premium dialog, and the method returns before the album check.
            if (AppInstalledUtil.isCmnPackage(LockScreenPhotoActivity.this)) {
                if (!PremiumFeatureTypes.isPremiumUser()) {
                    AccountDialogs.showPremiumDialog(LockScreenPhotoActivity.this);
                    return;
                }
            }
            // The album lookup is keyed by the current user id as a decimal string.
            boolean hasPhotoAlbum = AlbumDataTableOperation.hasPhotoAlbumForAuthority(LockScreenPhotoActivity.this,
                    String.valueOf(AppContext.getInstance().getUserId()));
            if (hasPhotoAlbum) {
                Intent intentHidden = new Intent();
                // Fixed extras for AlbumsActivity1: selecttype lockscrhidden, currentId hidden and
                // groupType 0.
                intentHidden.putExtra("chat", "chat");
                intentHidden.putExtra("currentId", "hidden");
                intentHidden.putExtra("groupType", 0);
                intentHidden.putExtra("selecttype", "lockscrhidden");
                intentHidden.setClass(LockScreenPhotoActivity.this, AlbumsActivity1.class);
                startActivity(intentHidden);
                finish();
            } else {
                // Without an album the user gets an information dialog with one OK button whose
                // listener is null, and this screen stays open.
                CustomDialog alertDialogHelper = new CustomDialog(LockScreenPhotoActivity.this);
                alertDialogHelper.setTitle(R.string.info);
                alertDialogHelper.showMessageResource(R.string.your_application_does_not_have_any_photos_in_hidden_album);
                alertDialogHelper.showSingleButton(R.string.ok, null);
                alertDialogHelper.show();
            }
            break;
        }
    }

}
