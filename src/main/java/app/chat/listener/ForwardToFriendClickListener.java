/*
 * Opens the friend picker to forward content from the message settings screen, then closes that
 * screen. The extras depend on isSenderPart. The sender path sends the group type and a single id
 * converted to a String. The other path sends the activity's idArray under the same "id" key.
 */
package app.chat.listener;

import android.content.Intent;
import android.view.View;

import java.util.HashSet;

import ws.cysano.im.ui.chat.nativechat.MessageSettingsActivity;
import ws.cysano.im.ui.friends.ChooseFriendActivity;

/**
 * 转发点击事件
 */
public class ForwardToFriendClickListener implements android.view.View.OnClickListener{

    public final MessageSettingsActivity activity;

    public ForwardToFriendClickListener(MessageSettingsActivity out){
        this.activity = out;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ChooseFriendActivity.class);
        new HashSet<Long>();
        // The "id" extra has a different type in each branch, so the receiver must check
        // senderPart before reading it.
        if (MessageSettingsActivity.isSenderPart(activity)) {
            intent.putExtra("groupType", MessageSettingsActivity.getGroupType(activity));
            intent.putExtra("id", (MessageSettingsActivity.getId(activity)) + "");
            intent.putExtra("senderPart", true);
        } else {
            intent.putExtra("senderPart", false);
            intent.putExtra("id", activity.idArray);
        }
        intent.putExtra("fromMessageSetting", "fromMessageSetting");
        activity.startActivity(intent);
        // Calling finish after startActivity removes the settings screen from the back stack, so
        // going back from the picker skips it.
        activity.finish();
    }
}
