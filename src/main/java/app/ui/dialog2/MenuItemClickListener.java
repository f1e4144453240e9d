/*
 * Routes clicks on the five rows of a SettingMenuDialog. For each row it passes the clicked view
 * to the dialog's external listener, when one is set, and then dismisses the dialog. The listener
 * runs before dismiss and can tell the rows apart by view id.
 */
package app.ui.dialog2;

import android.view.View;

import ws.cysano.sentry.R;

public class MenuItemClickListener implements View.OnClickListener{

	public final SettingMenuDialog menu;

	public MenuItemClickListener(SettingMenuDialog settingMenuDialog) {
		this.menu = settingMenuDialog;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.dialog_changename_relativelayout:
				if (SettingMenuDialog.getClickListener(this.menu) != null) {
					SettingMenuDialog.getClickListener(this.menu).onClick(view);
				}
				this.menu.dismiss();
				break;
			case R.id.dialog_delete_relativelayout:
				if (SettingMenuDialog.getClickListener(menu) != null) {
					SettingMenuDialog.getClickListener(menu).onClick(view);
				}
				menu.dismiss();
				break;
			case R.id.dialog_call_relativelayout:
				if (SettingMenuDialog.getClickListener(menu) != null) {
					SettingMenuDialog.getClickListener(menu).onClick(view);
				}
				menu.dismiss();
				break;
			case R.id.dialog_message_relativelayout:
				if (SettingMenuDialog.getClickListener(menu) != null) {
					SettingMenuDialog.getClickListener(menu).onClick(view);
				}
				menu.dismiss();
				break;
			case R.id.dialog_notification_relativelayout:
				if (SettingMenuDialog.getClickListener(menu) != null) {
					SettingMenuDialog.getClickListener(menu).onClick(view);
				}
				menu.dismiss();
				break;
			// Any other view id is ignored and the dialog stays open.
			default:
				break;
		}
	}
}
