/*
 * Shows a centered progress dialog built from the cmprogressdialog layout, with small setters for
 * its text and progress bar.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

import ws.cysano.sentry.R;

public class LoadingDialog extends Dialog {
    public TextView messageView = null;
    public ProgressBar progressBar = null;

    public LoadingDialog(Context context) {
        super(context, R.style.CMProgressDialog);

        // The layout must be set before the views are looked up, or findViewById returns null and
        // the setters fail.
        setContentView(R.layout.cmprogressdialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;

        this.messageView = (TextView) findViewById(R.id.textView1);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar1);
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Changes the text only; the dialog still needs show() to appear.
     */
    public void showMessage(String message) {
        setMessage(message);
    }

    public void setCancelEnabled(boolean cancelable) {
        setCancelable(cancelable);
    }
}
