/*
 * Lets the user test the hidden-mode launch code before turning hidden mode on. Turn-on sets
 * hideTestMode and opens the dialer pre-filled with "##" plus the app launch key. A
 * TestDialReceiver built with this activity is held in callReceiver. On resume, when both the
 * callLaunched and hideTestMode prefs are true, it forwards to HideSetActivity with "isSetted"
 * true and finishes. Back, from the button or the key, clears both flags so a later resume does
 * not forward.
 */
package ws.cysano.im.ui.hidemode;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.shared.lib.core.hidden.HiddenModeHelper;
import app.telvivex.db.SettingPrefs;
import k.a.a.l.dialtest.TestDialReceiver;
import app.util.FileUtils;
import app.util.Logger;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class TestDialActivity extends BaseActivity implements View.OnClickListener {
    public BroadcastReceiver callReceiver = new TestDialReceiver(this);
    /**
     * Set from the incoming "isSetted" extra; it only decides whether the dial hint is filled in.
     */
    public boolean isSetted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.test_dial);
        bindButtons();

        Intent intent = getIntent();
        if (intent != null) {
            isSetted = intent.getBooleanExtra("isSetted", false);
            if (isSetted) {
                // Without the extra, the test_dial_try text keeps its layout value.
                showDialHint();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both flags live in SettingPrefs rather than instance state, so they persist while the
        // dialer is in front. HideSetActivity clears them when it starts.
        boolean callLaunched = SettingPrefs.getBoolean2("callLaunched", this);
        boolean hideTestMode = SettingPrefs.getBoolean2("hideTestMode", this);

        if (callLaunched && hideTestMode) {
            Intent intent = new Intent(this, HideSetActivity.class);
            intent.putExtra("isSetted", true);
            startActivity(intent);
            finish();
        }
    }

    public final void showDialHint() {
        TextView hint = (TextView) findViewById(R.id.test_dial_try);
        // Formats the current launch key into the hiddenmode_dial string, showing the user what to
        // dial.
        hint.setText(getString(R.string.hiddenmode_dial, HiddenModeHelper.getAppLaunchKey(this)));
    }

    public final void bindButtons() {
        Button backBtn = (Button) findViewById(R.id.test_dial_back_btn);
        backBtn.setOnClickListener(this);
        Button turnonBtn = (Button) findViewById(R.id.test_dial_turnon_btn);
        turnonBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_dial_back_btn:
                // Clearing both flags stops onResume from forwarding to HideSetActivity on a later
                // return.
                SettingPrefs.putBoolean2("hideTestMode", false, this);
                SettingPrefs.putBoolean2("callLaunched", false, this);
                finish();
                break;
            case R.id.test_dial_turnon_btn:
                // Set before dialing, so onResume can recognize the return from the dialer once
                // callLaunched is also true.
                SettingPrefs.putBoolean2("hideTestMode", true, this);
                String launchKey = HiddenModeHelper.getAppLaunchKey(this);
                // With no key, nothing is dialed and hideTestMode stays true until back is
                // pressed.
                if (launchKey != null) {
                    String appLaunchCode = "##" + launchKey;
                    launchDialer(appLaunchCode);
                } else {
                    Logger.error("launchDialer", "appLaunchKey is null!");
                }
                break;
            default:
                break;
        }
    }

    /**
     * start dial
     *
     * @param phoneNumber phone number
     */
    public final void launchDialer(String phoneNumber) {
        String url;

        try {
            // Encoding turns each '#' into "%23". A raw '#' in a tel: URI would be parsed as a
            // fragment and drop the rest of the number, so "##" + "123" becomes "%23%23123".
            url = URLEncoder.encode(phoneNumber, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger.error("launchDialer", "get url phoneNumber error!");
            return;
        }

        boolean isSucc = false;
        // Below API 19 the stock dialer is looked up under com.android.contacts, and from 19 on
        // under com.android.dialer. The named DialtactsActivity is launched explicitly unless the
        // manufacturer string equals "mi" or the component is not installed.
        if (Build.VERSION.SDK_INT < 19) {
            if (!FileUtils.getManufacturer(this).equals("mi") && FileUtils.isComponentInstalled("com.android.contacts", "com.android.contacts.DialtactsActivity", this)) {
                try {
                    Uri uri = Uri.parse("tel:" + url);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    intent.setClassName("com.android.contacts", "com.android.contacts.DialtactsActivity");
                    startActivity(intent);
                    isSucc = true;
                } catch (Exception exception) {
                    isSucc = false;
                }
            }

            if (!isSucc) {
                Uri uri = Uri.parse("tel:" + url);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }

        } else {
            if (!FileUtils.getManufacturer(this).equals("mi") && FileUtils.isComponentInstalled("com.android.dialer", "com.android.dialer.DialtactsActivity", this)) {
                try {
                    Uri uri = Uri.parse("tel:" + url);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    intent.setClassName("com.android.dialer", "com.android.dialer.DialtactsActivity");
                    startActivity(intent);
                    isSucc = true;
                } catch (Exception exception) {
                    isSucc = false;
                }
            }

            // Also reached when the explicit component was skipped because of the manufacturer or
            // install check.
            if (!isSucc) {
                Uri uri = Uri.parse("tel:" + url);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);

                startActivity(intent);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on key-down, so one back press clears the flags once. The event still goes to
        // super, which goes on to finish the activity through the normal back handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    SettingPrefs.putBoolean2("hideTestMode", false, this);
                    SettingPrefs.putBoolean2("callLaunched", false, this);
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
