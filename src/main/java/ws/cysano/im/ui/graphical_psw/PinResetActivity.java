/*
 * Asks the user to re-enter the PIN saved for the current account. On a match it broadcasts a PIN
 * action limited to this package and returns RESULT_OK with an "off" flag. onCreate binds the
 * views before reading the saved PIN. Pausing the screen and touching outside any view both hide
 * the soft keyboard.
 */
package ws.cysano.im.ui.graphical_psw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.telvivex.db.AccountApi;
import app.core.AppState;
import app.util.SoftKeyboardUtil;
import app.util.StringUtil;
import app.util.ClickGuard;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PinResetActivity extends BaseActivity implements View.OnClickListener {
    public EditText pinEditText;
    /**
     * Stays null when no PIN is stored, and then every entry is rejected.
     */
    public String pin;
    public Button backButton;
    public Button okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reset_pin_layout);

        bindViews();

        loadSavedPin();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        SoftKeyboardUtil.hideSoftKeyboard(this);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // An activity's onTouchEvent only receives touches that no view consumed, so
                // tapping empty space hides the keyboard for the focused field.
                if (getCurrentFocus() != null) {
                    if (getCurrentFocus().getWindowToken() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickGuard reports as too fast are dropped, so a quick double tap cannot
        // broadcast twice.
        if (ClickGuard.isFastClick()) {
            return;
        }
        int id = v.getId();
        switch (id) {
        case R.id.ok_button:
            if (!StringUtil.isEmpty(pin)
                    && pin.equals(pinEditText.getText().toString())) {
                Toast.makeText(this, R.string.shape_psw_answer_right,
                        Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(
                        "ws.cysano.im.model.constant.ACTION_PIN");
                // setPackage limits delivery to receivers in this app's own package.
                intent.setPackage(AppState.getInstance().getContext().getPackageName());
                this.sendBroadcast(intent);
                
                Intent finished = new Intent();
                // The caller gets "off" = true together with RESULT_OK.
                finished.putExtra("off", true);
                setResult(Activity.RESULT_OK, finished);
                finish();
            } else {
                Toast.makeText(this, R.string.shape_psw_pin_wrong,
                        Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.back_button:
            finish();
            break;
        default:
            break;
        }
    }

    public final void loadSavedPin() {
        // The PIN is element 0 of the stored info; an empty or missing value leaves pin null.
        String[] pins = AccountApi.getPinInfo(AppState.getInstance().getUserId(),
                this);
        if (pins != null) {
            String psw = pins[0];
            if (!StringUtil.isEmpty(psw)) {
                pin = psw;
            }
        }
    }

    public final void bindViews() {
        pinEditText = (EditText) findViewById(R.id.edit_text);

        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
    }

}
