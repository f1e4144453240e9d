/*
 * Click handler that starts the logo-change settings activity from the context it was built with;
 * the clicked view itself is ignored.
 */
package app.lock.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.others.ChangeLogoSetActivity;

public final class ChangeLogoListener implements
        android.view.View.OnClickListener {
    public final Context context;

    public ChangeLogoListener(Context com) {
        this.context = com;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, ChangeLogoSetActivity.class);

        context.startActivity(intent);
    }

}
