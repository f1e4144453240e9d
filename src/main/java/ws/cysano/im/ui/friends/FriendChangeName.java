/*
 * Edits the alias of a friend identified by the "kexinID" extra, with the current name prefilled
 * from the "name" extra. On save, a changed, trimmed name becomes the friend's reserveName, the
 * sort key is rebuilt, the friend is written to the database and RESULT_OK is returned. An
 * unchanged name just closes the screen.
 */
package ws.cysano.im.ui.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import core.app.common.data.KexinData;
import app.core.base.util.ClickUtil;
import core.app.common.util.SortKeyUtil;
import app.util.StringUtil;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class FriendChangeName extends BaseActivity implements View.OnClickListener {

    public String originalName;
    public long friendId;
    public EditText nameEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friend_change_name);

        bindViews();

        loadIntentData();
    }

    public final void loadIntentData() {
        Intent intent = getIntent();
        // -1 is the fallback when the extra is missing. No friend is expected to match it.
        friendId = intent.getLongExtra("kexinID", -1);
        originalName = intent.getStringExtra("name");

        nameEdit.setText(originalName);
        if (!StringUtil.isEmpty(originalName)) {
            // Puts the cursor at the end of the prefilled name.
            nameEdit.setSelection(originalName.length());
        } else {
            // A null name becomes "", so the equals call in onClick cannot throw.
            originalName = "";
        }
    }

    public final void bindViews() {
        Button backButton = (Button) findViewById(R.id.friend_change_name_back_btn);
        nameEdit = (EditText) findViewById(R.id.friend_change_name_edittext);
        Button searchButton = (Button) findViewById(R.id.friend_change_name_search_btn);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped, so a double tap cannot save twice.
        if (ClickUtil.isFastClick()) {
            return;
        }

        switch (v.getId()) {
        case R.id.friend_change_name_back_btn:
            finish();
            break;
        case R.id.friend_change_name_search_btn:
            String name = nameEdit.getText().toString().trim();
            // With no change, the screen finishes without setResult, so the caller gets the
            // default RESULT_CANCELED.
            if (!originalName.equals(name)) {
                KexinData appState = KexinData.getInstance();
                Friend friend = appState.getFriendList().getFriend(friendId);
                if (friend == null) {
                    // If the friend is not found, the method returns before finish(), so the
                    // screen stays open.
                    return;
                }
                friend.reserveName = name;
                // The sort key is rebuilt after reserveName is assigned, so getName() reads the
                // updated friend.
                friend.sortKey = SortKeyUtil.getSortKey(friend.getName());
                friend.updateDb(this);
                setResult(RESULT_OK);
            }
            finish();
            break;
        }
    }
}
