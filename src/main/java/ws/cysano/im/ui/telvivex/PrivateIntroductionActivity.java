/*
 * Shows the introduction layout and ignores every key press. Any click forwards the launching
 * extras to the number details screen and finishes this one.
 */
package ws.cysano.im.ui.telvivex;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import app.util.Logger;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PrivateIntroductionActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_private_introduction);

		Logger.info("PrivateIntroductionActivity", "onCreate, PrivateIntroductionActivity");
	}

	public final void openDetails() {
		Intent gotoDetailActivity = new Intent(this, PrivatePhoneNumberDetailsActivity.class);
		gotoDetailActivity.putExtras(getIntent());
		startActivity(gotoDetailActivity);

		finish();
	}

	/**
	 * Returning true marks each key as handled, so Back cannot close this screen; a click is the
	 * only way out.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// consume every key, including back
		return true;
	}

	@Override
	public void onClick(View v) {
		openDetails();
	}

}
