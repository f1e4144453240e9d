/*
 * Acts as a pass-through screen: on creation it starts the first-run guide and, only when that
 * step reports false, opens the section chosen by the integer "index" extra.
 */
package ws.cysano.im.ui.guide_page.version2;

import android.content.Intent;
import android.os.Bundle;

import ws.cysano.im.ui.call.CallHistoryManagerActivity;
import ws.cysano.im.ui.chat.nativechat.ChatActivity;
import ws.cysano.im.ui.others.firstguide.FirstGuideActivity;
import ws.cysano.im.ui.vault.SafeboxActivity;
import ws.cysano.im.ui.view.BaseActivity;

public class MainActivityTrans extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIndexIntent();
    }

    public final void handleIndexIntent() {
        int index = getIntent().getIntExtra("index", -1);
        if (!launchFirstGuide()) {
            switchToTab(index);
        }
    }

    public final boolean launchFirstGuide() {
        Intent intent = new Intent(this, FirstGuideActivity.class);
        startActivity(intent);
        return true;
    }

    public final void switchToTab(int index) {
        // Index 0 opens chat, 1 opens call history and 3 opens the vault. Index 2, the -1 default
        // for a missing extra, and any other value open nothing.
        switch (index) {
        case 0:
            startActivity(new Intent(this, ChatActivity.class));
            break;
        case 1:
            startActivity(new Intent(this, CallHistoryManagerActivity.class));
            break;
        case 2:
            break;
        case 3:
            startActivity(new Intent(this, SafeboxActivity.class));
            break;
        }
    }
}
