package app.util;

import android.content.Context;
import android.view.View;

import java.util.List;

import app.perm.PermissionHelper;
import app.ui.dialog2.CustomDialog;
import ws.cysano.sentry.R;

/**
 * Tells the user which permissions the next step needs (storage, location, ...) before they are
 * asked for; "Allow" closes it and runs the task the screen gave, which asks for them.
 */
public class PermissionDialog extends CustomDialog implements View.OnClickListener {

	/**
	 * The task to run once the user allows. The app's callbacks implement it under several names
	 * (run, onAllow, execute, onConfirm, onPermissionsGranted): each name leads to the next, so
	 * calling any of them runs whichever one the callback implements.
	 */
	public interface TaskCallback {
		default void run() {
			onAllow();
		}

		default void onAllow() {
			execute();
		}

		default void execute() {
			onConfirm();
		}

		default void onConfirm() {
			onPermissionsGranted();
		}

		default void onPermissionsGranted() {
			run();
		}
	}

	public final TaskCallback callback;

	public PermissionDialog(Context context, List<String> deniedPermissions, TaskCallback callback) {
		super(context);
		this.callback = callback;
		setTitle(R.string.permission_dialog_des_title);
		String[] labels = context.getResources().getStringArray(R.array.permission_setting_names);
		showMessage(PermissionHelper.getInstance().buildPermissionLabels(labels,
				deniedPermissions.toArray(new String[deniedPermissions.size()])));
		setPositiveButton(R.string.chat_item_request_save_agree_btn, this);
		setNegativeButton(R.string.cancel, null);
	}

	@Override
	public void onClick(View v) {
		if (callback != null) {
			callback.run();
		}
	}
}
