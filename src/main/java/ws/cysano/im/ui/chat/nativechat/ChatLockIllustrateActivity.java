/*
 * Shows a fixed screen from the chat_lock_illustrate layout with no title bar. Its only
 * interaction is the top-left button, which closes the screen.
 */
package ws.cysano.im.ui.chat.nativechat;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChatLockIllustrateActivity extends BaseActivity implements
        View.OnClickListener {
    public Button backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_lock_illustrate);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_left_btn:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * Runs after setContentView in onCreate, since findViewById needs the inflated layout.
     */
    public final void initViews() {
        backButton = (Button) findViewById(R.id.top_left_btn);
        backButton.setOnClickListener(this);
    }

}
