/*
 * Shows a guide screen that closes when its top-left button is tapped, or opens AddFriendActivity
 * for a result; when that screen returns RESULT_OK, this screen passes RESULT_OK back to its own
 * caller and closes.
 */
package ws.cysano.im.ui.guide_page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ws.cysano.im.ui.friends.AddFriendActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class GuidePageAddCysaNoFriendActivity extends BaseActivity implements View.OnClickListener {

    public Button addFriendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws once the
        // window's content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_page_add_cysano_friend);
        initViews();
        initData();
    }

    public final void initViews() {
        addFriendButton = (Button) findViewById(R.id.add_cysano_friend_top_left_btn);
        addFriendButton.setOnClickListener(this);
    }

    public final void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_friend_add_btn:
                Intent intent = new Intent();
                intent.setClass(this, AddFriendActivity.class);
                // Request code 0 is the value onActivityResult checks before passing the success
                // back to this screen's caller.
                startActivityForResult(intent, 0);
                break;

            case R.id.add_cysano_friend_top_left_btn:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
