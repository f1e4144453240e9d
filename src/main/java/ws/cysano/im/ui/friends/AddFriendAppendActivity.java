/*
 * Shows an editable note prefilled from a string resource and the "mynick" extra. Pressing send
 * shows a toast and returns RESULT_OK with an empty Intent, while back closes without setting a
 * result.
 */
package ws.cysano.im.ui.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * require a friend
 */
public class AddFriendAppendActivity extends BaseActivity implements
	OnClickListener {
	public TextView sendButton;
	public Button backButton;
	public EditText editText;
	public long userId;
	public String nick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_append);

		editText = (EditText) findViewById(R.id.add_friend_append_edittext);
		userId = getIntent().getLongExtra("userId", 0);

		// If the "mynick" extra is missing, nick is null, and the string concatenation below
		// appends the text "null".
		nick = getIntent().getStringExtra("mynick");

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		sendButton = (TextView) findViewById(R.id.top_right_btn);
		sendButton.setOnClickListener(this);

		editText.setText(this.getResources().getString(R.string.i_am) + nick);
		// Moves the cursor to the end of the prefilled text so typing continues after the
		// nickname.
		editText.setSelection(editText.getText().length());

		backButton = (Button) findViewById(R.id.top_back_btn);
		backButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_back_btn) {
			// Finishing without setResult leaves the caller the default RESULT_CANCELED.
			finish();
		} else if (id == R.id.top_right_btn) {
			Toast.makeText(
					this,
					this.getResources().getString(
							R.string.new_search_friend_send_invitate),
					Toast.LENGTH_LONG).show();

			// The returned Intent carries no extras.
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}
}
