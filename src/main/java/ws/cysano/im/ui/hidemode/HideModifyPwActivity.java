/*
 * Lets the user replace the hidden-mode password. The sure button reads the edit text, and
 * validatePassword rejects empty or wrong-length input with a toast. Only a passing value is
 * handed to HiddenModeHelper.setPassword, after which the screen closes. The helper is created
 * once in initViews and kept in pwHelper for the save.
 */
package ws.cysano.im.ui.hidemode;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import app.shared.lib.core.hidden.HiddenModeHelper;
import app.util.StringUtil;
import app.util.ToastUtil;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class HideModifyPwActivity extends BaseActivity implements View.OnClickListener {
    public HiddenModeHelper pwHelper;
    public EditText passwordEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.modify_hide_password);
        initViews();
    }

    public final void initViews() {
        Button backBtn = (Button) findViewById(R.id.modify_hide_pw_back_btn);
        backBtn.setOnClickListener(this);
        Button sureBtn = (Button) findViewById(R.id.modify_hide_pw_sure_btn);
        sureBtn.setOnClickListener(this);

        passwordEditText = (EditText) findViewById(R.id.modify_hide_password_edittext);

        // savePassword depends on this field, so initViews must run (as onCreate does) before any
        // click is handled.
        pwHelper = new HiddenModeHelper();
    }

    public final void savePassword(String password) {
        pwHelper.setPassword(password, this);
    }

    public final boolean validatePassword(String pw) {
        boolean isValid = true;
        // Empty is checked first, so an empty value shows only the not-null toast and never the
        // length tip. The length rule itself lives in StringUtil.isLengthValid.
        if (StringUtil.isEmpty(pw)) {
            ToastUtil.showToast(this, R.string.password_acitivity_password_notnull);
            isValid = false;
        } else {
            if (!StringUtil.isLengthValid(pw)) {
                ToastUtil.showToast(this, R.string.password_acitivity_password_error_tip);
                isValid = false;
            }
        }
        return isValid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.modify_hide_pw_back_btn:
            finish();
            break;
        case R.id.modify_hide_pw_sure_btn:
            String password = passwordEditText.getText().toString();
            if (validatePassword(password)) {
                savePassword(password);
                // On failure the screen stays open and the typed text is left in place for
                // correction.
                finish();
            }
            break;
        default:
            break;
        }
    }
}
