/*
 * On click, opens AdvancedVersionActivity from the secretary list activity with an explicit intent
 * that carries no extras.
 */
package app.chat.secretary.ui;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.chat.secretary.SecretaryListViewActivity;
import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;

public class UpgradeClickListener implements View.OnClickListener {
    public final SecretaryListViewActivity activity;

    public UpgradeClickListener(SecretaryListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AdvancedVersionActivity.class);
        activity.startActivity(intent);
    }
}
