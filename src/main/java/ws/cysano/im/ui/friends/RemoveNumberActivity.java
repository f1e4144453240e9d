/*
 * Shows the current account's phone number and offers to remove it. The next button opens
 * RemoveNOConfirmActivity, which sends the removal request, and the back button closes this
 * screen. onCreate calls initViews before loadNumber because loadNumber writes into numberText.
 */
package ws.cysano.im.ui.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.core.AppState;
import app.profile.UserProfile;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class RemoveNumberActivity extends BaseActivity implements
        View.OnClickListener {

    public Button nextButton;
    public Button backButton;
    public UserProfile userProfile;
    public AppState manager;
    public TextView numberText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.remove_phoneno);
        initViews();
        loadNumber();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * load number to numberText
     */
    public final void loadNumber() {
        // Reads the account from the AppState singleton each time the screen is created. The
        // account must be non-null here, because its phone field is read directly.
        manager = AppState.getInstance(this);
        userProfile = manager.getAccount();
        numberText.setText(userProfile.phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remove_phoneno_back_btn:
                finish();
                break;
            case R.id.remove_phoneno_button:
                // Starts the confirm screen without extras and keeps this one open, so backing out
                // of the confirmation returns here.
                Intent intent = new Intent();
                intent.setClass(this, RemoveNOConfirmActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public final void initViews() {
        // Looks up the buttons and the number view in the layout set by setContentView, so it must
        // run after that call.
        nextButton = (Button) findViewById(R.id.remove_phoneno_button);
        nextButton.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.remove_phoneno_back_btn);
        backButton.setOnClickListener(this);
        numberText = (TextView) findViewById(R.id.remove_phoneno_show_number);
    }
}
