/*
 * On click, copies the cysaNoId held by the introduce screen to the system clipboard.
 */
package app.friend.listeners;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import ws.cysano.im.ui.friends.CysaNoIdIntroduceActivity;

public class CysaNoIdCopyClickListener implements View.OnClickListener {
    public final CysaNoIdIntroduceActivity activity;

    public CysaNoIdCopyClickListener(CysaNoIdIntroduceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // While idInfo is null the click does nothing.
        if (activity.idInfo != null) {
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Concatenating with an empty string turns the id into text before it is placed on the
            // clipboard.
            cmb.setText("" + activity.idInfo.cysaNoId);
        }
    }
}
