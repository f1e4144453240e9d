/*
 * Shows the email address saved under the bound-email setting in a window styled as a dialog, with
 * an OK button handled by CheckSuccessFinishListener. onCreate removes the title bar before
 * inflating the layout, then resizes and centres the window.
 */
package ws.cysano.im.ui.my_account;

import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.account.listeners.CheckSuccessFinishListener;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class CheckSuccessActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// "requestWindowFeature(Window.FEATURE_NO_TITLE);" must before "setContentView"
        setContentView(R.layout.check_success);
        setupDialogLayout();

        TextView emailAddr = (TextView) findViewById(R.id.check_success_emailaddr);
        // Reads the value stored under bindedEmailKey, so this screen shows whatever address was
        // saved there before it opened.
        emailAddr.setText(SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this));

        TextView okBtn = (TextView) findViewById(R.id.check_success_ok_btn);
        okBtn.setOnClickListener(new CheckSuccessFinishListener(CheckSuccessActivity.this));
    }

    /**
     * Turns the activity window into a floating box: height fits its content, width is 80% of the
     * display (a 1080 px wide display gives (int)(1080 * 0.80) = 864 px), and the content behind
     * is half-dimmed.
     */
    public final void setupDialogLayout() {
        Display d = this.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // dialog takes 80% of the screen width
        p.width = (int) (d.getWidth() * 0.80);

        p.dimAmount = 0.5f;
        p.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        this.getWindow().setAttributes(p);
        // Runs after setAttributes, so the gravity that takes effect is CENTER on both axes.
        this.getWindow().setGravity(Gravity.CENTER);
    }
}
