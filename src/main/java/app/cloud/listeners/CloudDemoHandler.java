/*
 * Turns upload and restore messages from a background worker into UI updates on the demo cloud
 * screen. Codes 801 and 901 carry a Boolean result in msg.obj, which triggers the activity's
 * result callback, a toast and a text label. Codes 802 and 902 carry byte counts in the data
 * bundle that drive the matching progress bar.
 */
package app.cloud.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.util.ToastUtil;

import ws.cysano.im.ui.cloud.CloudDemoActivity;

public class CloudDemoHandler extends Handler {
    public final CloudDemoActivity activity;

    public CloudDemoHandler(CloudDemoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 801:
                CloudDemoActivity.onUploadResult(activity);
                // msg.obj must be a Boolean, and a null obj throws on unboxing. False shows the
                // in-progress toast rather than a failure message.
                boolean uploadStatus = (Boolean) msg.obj;
                if (uploadStatus) {
                    ToastUtil.showToast(activity, "上传成功！");
                } else {
                    ToastUtil.showToast(activity, "正在上传。。。");
                }
                // The label shows the literal "true" or "false".
                CloudDemoActivity.getUploadResultView(activity).setText(uploadStatus + "");
                break;
            case 802:
                Bundle uploadBundle = msg.getData();
                if (uploadBundle == null) {
                    break;
                }
                // Either count is 0 when its key is absent, which leaves an empty bar.
                long dealtSize = uploadBundle.getLong("dealtSize", 0);
                long sumSize = uploadBundle.getLong("sumSize", 0);
                // Both sizes are cast to int, so counts above Integer.MAX_VALUE wrap. Max is set
                // before progress so the progress value is measured against the current total.
                CloudDemoActivity.getUploadProgressBar(activity).setMax((int) sumSize);
                CloudDemoActivity.getUploadProgressBar(activity).setProgress((int) dealtSize);
                break;
            case 901:
                CloudDemoActivity.onRestoreResult(activity);
                // As with uploads, msg.obj must be a non-null Boolean.
                boolean restoreStatus = (Boolean) msg.obj;
                if (restoreStatus) {
                    ToastUtil.showToast(activity, "恢复成功！");
                } else {
                    ToastUtil.showToast(activity, "正在恢复。。。");
                }
                CloudDemoActivity.getRestoreResultView(activity).setText(restoreStatus + "");
                break;
            case 902:
                Bundle restoreBundle = msg.getData();
                if (restoreBundle == null) {
                    break;
                }
                // The restore side uses the same "dealtSize" and "sumSize" keys and int casts as
                // the upload case.
                long restoredSize = restoreBundle.getLong("dealtSize", 0);
                long sumRestoreSize = restoreBundle.getLong("sumSize", 0);
                CloudDemoActivity.getRestoreProgressBar(activity).setMax((int) sumRestoreSize);
                CloudDemoActivity.getRestoreProgressBar(activity).setProgress((int) restoredSize);
                break;
        }
    }
}
