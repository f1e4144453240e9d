/*
 * First step of moving data to the package ws.cysano.cmn. One button opens a download URL for that
 * package, and another continues to MigrateSecondStepActivity once the package is installed. The
 * hasLogout flag comes back from the later steps through onActivityResult. It is then returned to
 * this activity's caller in the result intent, both from finish and from the back button.
 */
package ws.cysano.im.ui.others;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import app.analytics.GaReporter;
import app.util.DownloadUrlBuilder;
import app.util.FileUtils;
import app.util.Logger;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 *
 * use to download cmn apk,and has download cmn apk
 *
 */
public class MigrateFirstStepActivity extends BaseActivity implements View.OnClickListener {
    public Button backButton;
    public Button downloadButton;
    public Button hasDownloadButton;
    /**
     * Becomes true only when a later step returns result data carrying a true "hasLogout".
     */
    public boolean hasLogout = false;

    @Override
    public void finish() {
        // logout success
        if (hasLogout) {
            Intent intent = new Intent();
            intent.putExtra("hasLogout", hasLogout);
            // Uses result code 65284, the same code the back button sets in onClick.
            this.setResult(65284, intent);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. Any returned intent overwrites the flag, which becomes
        // false when the extra is absent.
        if (data != null) {
            hasLogout = data.getBooleanExtra("hasLogout", false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.migrate_first_step_back_btn:
                Intent intent = new Intent();
                intent.putExtra("hasLogout", hasLogout);
                this.setResult(65284, intent);
                this.finish();
                break;
            case R.id.migrate_first_step_download_button:
                // Records the event once under the key "migratefirststep_ga" before the download
                // starts.
                GaReporter.logInstallOnce(this, "migratefirststep_ga", "Migration",
                        "migratefirststep_downloadcmn", null);
                downloadCmn();
                break;
            case R.id.migrate_first_step_has_download_button:
                // Continues only when the package is present; otherwise a long toast asks the user
                // to download it first.
                boolean installed = isCmnInstalled();
                if (installed) {
                    Intent secondIntent = new Intent(this, MigrateSecondStepActivity.class);
                    // Started for a result so that its hasLogout can come back through
                    // onActivityResult.
                    startActivityForResult(secondIntent, 65283);
                } else {
                    Toast.makeText(this, R.string.please_download_cmn, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.migrate_first_step);

        initViews();
        setListeners();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. That
     * exception is printed and packageInfo stays null, giving false.
     */
    public final boolean isCmnInstalled() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo("ws.cysano.cmn", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    public final void downloadCmn() {
        // The local download path is passed to DownloadUrlBuilder.build, and the returned URL is
        // handled below.
        String path = FileUtils.getDownloadPath(this);
        DownloadUrlBuilder urlBuilder = new DownloadUrlBuilder();
        String downloadUrl = urlBuilder.build(this, path);
        // An empty URL from the builder does nothing. Otherwise the package name in it is swapped,
        // so "...id=ws.cysano.im" becomes "...id=ws.cysano.cmn". The URL then opens through
        // ACTION_VIEW.
        if (!"".equals(downloadUrl)) {
            downloadUrl = downloadUrl.replace("ws.cysano.im", "ws.cysano.cmn");
            Logger.info("download", "download cmn apk:" + downloadUrl);
            Uri uriDownloadNew = Uri.parse(downloadUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, uriDownloadNew));
        }
    }

    public final void initViews() {
        backButton = (Button) findViewById(R.id.migrate_first_step_back_btn);
        downloadButton = (Button) findViewById(R.id.migrate_first_step_download_button);
        hasDownloadButton = (Button) findViewById(R.id.migrate_first_step_has_download_button);
    }

    public final void setListeners() {
        backButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        hasDownloadButton.setOnClickListener(this);
    }

}
