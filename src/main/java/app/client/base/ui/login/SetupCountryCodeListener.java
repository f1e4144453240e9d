package app.client.base.ui.login;

import android.view.View;
import android.widget.EditText;

import ws.cysano.im.ui.login_registe.SetupActivity;

/**
 * "Yes" on the setup screen's "does the number include the country code?" dialog: the code is
 * taken off the front of the number typed, and the number goes on to its confirmation.
 */
public class SetupCountryCodeListener implements View.OnClickListener {

	public final SetupActivity activity;

	public SetupCountryCodeListener(SetupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String code = SetupActivity.getCountry(activity).phoneCode;
		String number = SetupActivity.getPhoneNumber(activity);
		if (number != null && code != null && number.startsWith(code)) {
			EditText edit = SetupActivity.getPhoneNumberEdit(activity);
			edit.setText(number.substring(code.length()));
			edit.setSelection(edit.getText().length());
			SetupActivity.callNormalizePhoneNumber(activity);
		}
		SetupActivity.callShowSetupDialog(activity, activity.DIALOG_VERIFICATION);
	}
}
