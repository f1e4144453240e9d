/*
 * Sets the hidden-mode password for the first time. The sure button validates the edit text, saves
 * it through a new HiddenModeHelper, then opens TestDialActivity with "isSetted" true and closes
 * itself. Back closes without saving.
 */
package ws.cysano.im.ui.hidemode;

import android.content.Intent;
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

public class HideSetPasswordActivity extends BaseActivity implements View.OnClickListener {
    public EditText passwordEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_hide_password);
        initViews();
    }

    public final void initViews() {
        Button backBtn = (Button) findViewById(R.id.set_hide_pw_back_btn);
        backBtn.setOnClickListener(this);
        Button sureBtn = (Button) findViewById(R.id.set_hide_pw_sure_btn);
        sureBtn.setOnClickListener(this);

        // Read only when the sure button is pressed, so it must be found here before any click.
        passwordEditText = (EditText) findViewById(R.id.set_hide_password_edittext);
    }

    public final void savePassword(String password) {
        HiddenModeHelper pwHelper = new HiddenModeHelper();
        pwHelper.setPassword(password, this);
    }

    /**
     * Empty input gets the not-null toast. Non-empty input that fails StringUtil.isLengthValid
     * gets the error tip. Only a true result lets onClick save.
     */
    public final boolean validatePassword(String pw) {
        boolean isValid = true;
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
            case R.id.set_hide_pw_back_btn:
                finish();
                break;
            case R.id.set_hide_pw_sure_btn:
                String password = passwordEditText.getText().toString();
                if (validatePassword(password)) {
                    savePassword(password);
                    // The "isSetted" extra makes TestDialActivity show the dial hint and later
                    // pass the flag on to HideSetActivity.
                    Intent intent = new Intent();
                    intent.putExtra("isSetted", true);
                    intent.setClass(this, TestDialActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen, so leaving the test dial screen does not
                    // return here.
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
