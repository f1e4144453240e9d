/*
 * A demo screen for cloud upload and restore. It binds two file-name texts and two progress bars
 * and records the current user id from AppState. Clicking upload or restore shows the loading
 * dialog, and the pull button does nothing. CloudDemoHandler, created with the activity, reaches
 * the views through the static accessors.
 */
package ws.cysano.im.ui.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.AppState;
import app.cloud.listeners.CloudDemoHandler;

import ws.cysano.im.ui.telvivex.BasePrivateActivity;
import ws.cysano.sentry.R;

public class CloudDemoActivity extends BasePrivateActivity implements View.OnClickListener {
    public TextView uploadFileView, restoreFileView;
    public ProgressBar uploadProgressBar, restoreProgressBar;
    public String remoteUploadPath = "/dn1-ws-s3-version-test/vd1/5/store/14148518579051918-f544f8b07cac48321207eae5d0826fcb/And.e3e1f3ce8662863ca6d20661c5de756a.CoverM/22c0eb14afb979466246bb262fbc42fb/";
    public int currentUserId;
    public String testEmail = "demo.account@mail.example";
    public String testPassword = "TEST_PASSWORD_PLACEHOLDER";

    /**
     * Read once in onCreate. A later change to the user id in AppState is not reflected in
     * currentUserId.
     */
    private void loadCurrentUserId() {
        currentUserId = AppState.getInstance().getUserId();
    }

    /**
     * Upload and restore only show the loading dialog here. Nothing in this method dismisses it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_upload:
            showLoadingDialog();
            break;

        case R.id.btn_pull_db:
            break;

        case R.id.btn_restore:
            showLoadingDialog();
            break;

        default:
            break;
        }
    }

    /**
     * requestWindowFeature must precede setContentView, and bindViews runs before the user id is
     * read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.backuprestoredemo);

        bindViews();
        loadCurrentUserId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * The handler's accessors return these fields, so they are null until onCreate has run
     * bindViews.
     */
    public final void bindViews() {
        uploadFileView = (TextView) findViewById(R.id.tv_file_to_upload);
        restoreFileView = (TextView) findViewById(R.id.tv_file_to_restore);

        uploadProgressBar = (ProgressBar) findViewById(R.id.progressBar_upload);
        restoreProgressBar = (ProgressBar) findViewById(R.id.progressBar_restore);
    }

    // Reached by CloudDemoHandler: a result ends the loading dialog that the click showed.

    public static void onUploadResult(CloudDemoActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static void onRestoreResult(CloudDemoActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static TextView getUploadResultView(CloudDemoActivity activity) {
        return activity.uploadFileView;
    }

    public static TextView getRestoreResultView(CloudDemoActivity activity) {
        return activity.restoreFileView;
    }

    public static ProgressBar getUploadProgressBar(CloudDemoActivity activity) {
        return activity.uploadProgressBar;
    }

    public static ProgressBar getRestoreProgressBar(CloudDemoActivity activity) {
        return activity.restoreProgressBar;
    }

    /**
     * Constructed with this activity during field initialisation, before onCreate binds the views.
     */
    public Handler handler = new CloudDemoHandler(this);
}
