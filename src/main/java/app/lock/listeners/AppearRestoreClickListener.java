/*
 * On any click, finishes the activity held by the RestoreOptionListener owner, so the bound option
 * closes the restore screen.
 */
package app.lock.listeners;

import android.view.View;

import ws.cysano.im.ui.others.AppearRestoreActivity;

public class AppearRestoreClickListener implements View.OnClickListener {

    public final AppearRestoreActivity.RestoreOptionListener owner;

    public AppearRestoreClickListener(AppearRestoreActivity.RestoreOptionListener owner) {
        this.owner = owner;
    }

	@Override
	public void onClick(View view) {
		owner.activity.finish();
	}
}
