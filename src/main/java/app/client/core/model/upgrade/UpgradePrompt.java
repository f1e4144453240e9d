package app.client.core.model.upgrade;

import android.app.Activity;

import app.core.AlertHelper;

/** Shows the premium page of a feature ("B1" ... "B5") the user ran into. */
public class UpgradePrompt {

	public static void show(String featureCode, Activity activity) {
		AlertHelper.showAlert(featureCode, activity);
	}
}
