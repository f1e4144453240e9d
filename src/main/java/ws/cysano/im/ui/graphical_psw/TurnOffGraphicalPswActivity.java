/*
 * Confirmation screen that asks for the current pattern before the lock is turned off. The OK
 * button opens DrawDotLockActivity. A correct pattern finishes this screen with RESULT_OK, which
 * SetLockActivity's REQUEST_TURN_OFF branch takes as leave to clear the lock. A wrong pattern
 * finishes without a result, so the caller sees RESULT_CANCELED.
 */
package ws.cysano.im.ui.graphical_psw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.util.ClickGuard;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class TurnOffGraphicalPswActivity extends BaseActivity implements View.OnClickListener {
    public Button backButton;
    public Button okButton;
    /**
     * This code is local to this screen and is unrelated to the codes in SetLockActivity.
     */
    public final int REQUEST_DRAW_DOT_LOCK = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.turn_off_dot_lock);

        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DRAW_DOT_LOCK:
                // If the drawing screen is cancelled or returns no data, this screen stays open.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        boolean isRight = data.getBooleanExtra("input_correct", false);
                        if (isRight) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            finish();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly in a row are dropped, so the drawing screen cannot open
        // twice.
        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_button:
                this.finish();
                break;
            case R.id.ok_button:
                Intent turnOffIntent = new Intent(this, DrawDotLockActivity.class);
                turnOffIntent.putExtra("need_open_door", false);
                startActivityForResult(turnOffIntent, REQUEST_DRAW_DOT_LOCK);
                break;
            default:
                break;
        }
    }

    public final void initViews() {
        backButton = (Button) this.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        okButton = (Button) this.findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
    }


}
