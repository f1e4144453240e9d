package lib.common.app.core.upgrade;

import android.app.Activity;

import app.core.AlertHelper;

/**
 * Opens the premium page that explains the feature the user reached a limit of (AlertHelper).
 */
public class UpgradeAlert {

	public static void showAlert(String featureCode, Activity activity) {
		AlertHelper.showAlert(featureCode, activity);
	}
}
