/*
 * Shows the hidden_mode screen without a title bar, with its back and try buttons both routed to
 * one onClick.
 */
package ws.cysano.im.ui.hidemode;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class HideModeActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hidden_mode);
        bindButtons();

    }

    public final void bindButtons() {
        Button backBtn = (Button) findViewById(R.id.hidden_mode_back_btn);
        backBtn.setOnClickListener(this);
        Button tryBtn = (Button) findViewById(R.id.hidden_mode_try_btn);
        tryBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.hidden_mode_back_btn:
            // Back only finishes this screen and saves nothing.
            finish();
            break;
        case R.id.hidden_mode_try_btn:
            break;
        default:
            break;
        }
    }
}
