/*
 * Presents an upgrade offer whose artwork, button backgrounds, text and analytics event depend on
 * an entry-source string extra from the launching intent. onCreate removes the title bar, sets the
 * layout and binds the four views, then fills them through applyUpgradeInfo. The setup button
 * hands off to the upgrade screen and closes this one; the ignore button just closes it.
 */
package ws.cysano.im.ui.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.GaReporter;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.ui.others.UpgradeFormalVersionActivity;
import ws.cysano.sentry.R;

public class DownloadCMActivity extends Activity implements View.OnClickListener {

    public ImageView titleImageView;
    public TextView introduceTextView;
    public Button setupButton;
    public Button ignoreButton;

    /**
     * Leaves the layout's defaults untouched when there is no intent.
     */
    public final void applyUpgradeInfo() {
        String source;
        String introduceString = "";

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // The extra key is spelled as it stands and must match the sender's key exactly.
        source = intent.getStringExtra("enterance");
        // Matching ignores case. Each branch builds the text as a formatted introduction naming
        // the source, a blank line, then a source-specific paragraph.
        if (!DateTextUtil.isEmpty(source) && source.equalsIgnoreCase("momo")) {// momo
            introduceString = getString(R.string.upgrade_cysano_introduction, getString(R.string.upgrade_name_momo));
            introduceString += "\n\n" + getString(R.string.upgrade_momo_introduction);

            titleImageView.setImageResource(R.drawable.momo_mark);
            setupButton.setBackgroundResource(R.drawable.momo_setup_btn);
            ignoreButton.setBackgroundResource(R.drawable.momo_jiayuan_ignore_btn);
            // Each branch reports its own analytics key through GaReporter.logInstallOnce.
            GaReporter.logInstallOnce(this, "momo_upgrade_ga", "Vault Upgrade", "momo_upgrade", null);
        } else if (source != null && source.equalsIgnoreCase("jiayuan")) {// jiayuan
            introduceString = getString(R.string.upgrade_cysano_introduction, getString(R.string.upgrade_name_jiayuan));
            introduceString += "\n\n" + getString(R.string.upgrade_jiayuan_introduction);
            titleImageView.setImageResource(R.drawable.jiayuan_mark);
            setupButton.setBackgroundResource(R.drawable.jiayuan_setup_btn);
            ignoreButton.setBackgroundResource(R.drawable.momo_jiayuan_ignore_btn);
            GaReporter.logInstallOnce(this, "jiayuan_upgrade_ga", "Vault Upgrade", "jiayuan_upgrade", null);
        } else {// baihe
            introduceString = getString(R.string.upgrade_cysano_introduction, getString(R.string.upgrade_name_baihe));
            introduceString += "\n\n" + getString(R.string.upgrade_jiayuan_introduction);
            titleImageView.setImageResource(R.drawable.baihe_mark);
            setupButton.setBackgroundResource(R.drawable.baihe_setup_btn);
            ignoreButton.setBackgroundResource(R.drawable.baihe_ignore_btn);
            GaReporter.logInstallOnce(this, "baihe_upgrade_ga", "Vault Upgrade", "baihe_upgrade", null);
        }

        // The assembled text is set in a single call after the branch.
        introduceTextView.setText(introduceString);
    }

    public final void bindViews() {
        titleImageView = (ImageView) findViewById(R.id.download_cm_title_imageview);
        introduceTextView = (TextView) findViewById(R.id.download_cm_introduce_textview);
        setupButton = (Button) findViewById(R.id.download_cm_setup_btn);
        ignoreButton = (Button) findViewById(R.id.download_cm_ignore_btn);
    }

    public final void openUpgradeActivity() {
        Intent intent = new Intent();
        Logger.info("DownloadCMActivity", "start UpgradeFormalVersionActivity");
        // With CLEAR_TOP, if the upgrade screen is already in the task, the activities above it
        // are cleared rather than another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, UpgradeFormalVersionActivity.class);
        startActivity(intent);
        // This screen closes right after handing off to the upgrade screen.
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // The fast-click guard runs before the switch, so it covers both buttons.
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.download_cm_setup_btn:
                openUpgradeActivity();
                break;
            case R.id.download_cm_ignore_btn:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.download_cm);

        // Views are bound first because applyUpgradeInfo writes to them.
        bindViews();
        applyUpgradeInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
