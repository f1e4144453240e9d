/*
 * Final step of hidden-mode setup, reached with an "isSetted" extra. On create it clears the
 * hideTestMode and callLaunched flags, and clears directLogin when it is set. When isSetted is
 * true, the set button enables hidden mode through HiddenModeHelper, stores hideMode in
 * SecuritySettings and AppState, toasts and closes; otherwise it only toasts and closes. Back
 * disables the helper when isSetted is true, then closes.
 */
package ws.cysano.im.ui.hidemode;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.core.AppState;
import app.shared.lib.core.hidden.HiddenModeHelper;
import app.settings.SecuritySettings;
import app.telvivex.db.SettingPrefs;
import app.util.ToastUtil;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class HideSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Comes from the "isSetted" extra and stays false when the intent lacks it.
     */
    public boolean isPasswordSet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hide_set);
        initViewsAndHint();

        // Clearing both flags keeps TestDialActivity.onResume from seeing them true together and
        // forwarding here again.
        SettingPrefs.putBoolean2("hideTestMode", false, this);
        SettingPrefs.putBoolean2("callLaunched", false, this);
        // Writes only when set; the stored value ends up false either way.
        if (SettingPrefs.getBoolean2("directLogin", this)) {
            SettingPrefs.putBoolean2("directLogin", false, this);
        }

        Intent intent = getIntent();
        if (intent != null) {
            isPasswordSet = intent.getBooleanExtra("isSetted", false);
        }
    }

    /**
     * init button listener and tips
     */
    public final void initViewsAndHint() {
        Button backBtn = (Button) findViewById(R.id.hide_set_back_btn);
        backBtn.setOnClickListener(this);
        Button setBtn = (Button) findViewById(R.id.hide_set_btn);
        setBtn.setOnClickListener(this);
        TextView hint = (TextView) findViewById(R.id.hide_set_hint);
        String msg = getString(R.string.hiddenmode_attention);
        SpannableString span = new SpannableString(msg);
        String color = getString(R.string.hiddenmode_attention2);
        // Finds the highlight phrase inside the message. For msg "Note: X matters" and color "X",
        // i is 6 and the span covers 6 to 7. When the translated text lacks the phrase, i is -1
        // and plain text is shown.
        int i = msg.indexOf(color);

        if (-1 != i) {
            // EXCLUSIVE_INCLUSIVE would extend the color to text inserted at the span's end; this
            // hint is never edited.
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.chat_item_listview_item_time)), i, i + color.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            hint.setText(span);
        } else {
            hint.setText(msg);
        }
    }

    @Override
    public void onClick(View v) {
        HiddenModeHelper pwHelper = new HiddenModeHelper();
        switch (v.getId()) {
            case R.id.hide_set_back_btn:
                if (isPasswordSet) {
                    pwHelper.disable(this);
                }
                finish();
                break;
            case R.id.hide_set_btn:
                if (isPasswordSet) {
                    pwHelper.enable(this);
                    enableHiddenMode();
                    ToastUtil.showToast(this, R.string.hiddenmode_has_on);
                } else {
                    ToastUtil.showToast(this, R.string.hiddenmode_try_over);
                }
                finish();
                break;
            default:
                break;
        }
    }

    public final void enableHiddenMode() {
        // Updates the settings object held by AppState, persists hideMode with saveHideMode, then
        // stores the object back so memory and saved state match.
        AppState appState = AppState.getInstance();
        SecuritySettings securitySettings = appState.getHelper();
        securitySettings.hideMode = true;
        SecuritySettings.saveHideMode(true, this);
        appState.setSecuritySettings(securitySettings);
    }
}
