/*
 * Text watcher for the chooser's search box: after each edit it toggles the clear icon and runs a
 * search with the typed text, less one leading plus sign.
 */
package app.friend.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.util.StringUtil;

import ws.cysano.im.ui.friends.MsgChooseFriendActivity;

public class ChooseFriendSearchWatcher implements TextWatcher {

    public final MsgChooseFriendActivity activity;

    public ChooseFriendSearchWatcher(MsgChooseFriendActivity activity) {
        this.activity = activity;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        String key = s.toString();
        // The icon follows the raw text, so a lone "+" still shows it.
        if (!StringUtil.isEmpty(key)) {
            MsgChooseFriendActivity.getClearIcon(activity).setVisibility(View.VISIBLE);
        } else {
            MsgChooseFriendActivity.getClearIcon(activity).setVisibility(View.GONE);
        }

        // Strips one leading "+", so "+447700" searches "447700" and a lone "+" searches the empty
        // string.
        if (!StringUtil.isEmpty(key) && key.startsWith("+")) {
            key = key.substring(1);
        }
        MsgChooseFriendActivity.searchFor(activity, key);
    }
}
