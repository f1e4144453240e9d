package ws.cysano.im.ui.chat.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Asks where a received contact card is saved: among the hidden contacts or the visible ones.
 * The choice goes back as the "result" extra ("saveHiddenContact" / "saveVisibleContact");
 * cancel returns nothing.
 */
public class VcardSavePopupActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vcard_save_popup);
		findViewById(R.id.vcard_save_hidden).setOnClickListener(this);
		findViewById(R.id.vcard_save_visible).setOnClickListener(this);
		findViewById(R.id.vcard_save_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.vcard_save_hidden || id == R.id.vcard_save_visible) {
			Intent result = new Intent();
			result.putExtra("result", id == R.id.vcard_save_hidden ? "saveHiddenContact" : "saveVisibleContact");
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
