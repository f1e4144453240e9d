package ws.cysano.im.ui.others;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import app.core.AppState;
import app.util.AppInstalledUtil;
import app.profile.UserProfile;
import ws.cysano.im.ui.others.vault.VaultEmailSetConfirmActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Sets the account's email address: the user types it (the current one is filled in), and the
 * confirm screen (the vault's own in the vault app) sends it to the server. When that succeeds
 * this screen returns RESULT_OK too.
 */
public class EmailSetActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_CONFIRM = 1;

	public EditText emailEdit;
	public View errorText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_set);
		emailEdit = (EditText) findViewById(R.id.email_set_edittext);
		errorText = findViewById(R.id.email_set_error_textview);
		findViewById(R.id.email_set_ok_button).setOnClickListener(this);
		UserProfile account = AppState.getInstance().account;
		if (account != null && account.email != null) {
			emailEdit.setText(account.email);
			emailEdit.setSelection(account.email.length());
		}
	}

	@Override
	public void onClick(View v) {
		String email = emailEdit.getText().toString().trim();
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			errorText.setVisibility(View.VISIBLE);
			return;
		}
		errorText.setVisibility(View.GONE);
		Intent intent = new Intent(this, AppInstalledUtil.isVaultPackage(this)
				? VaultEmailSetConfirmActivity.class : EmailSetConfirmActivity.class);
		intent.putExtra("email", email);
		startActivityForResult(intent, REQUEST_CONFIRM);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CONFIRM && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
