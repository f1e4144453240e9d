package ws.cysano.im.ui.telvivex;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Warns during a private-number call that fewer than 10 minutes are left on the number's plan
 * (CallNoFeeAlertUtil decides when); OK closes it.
 */
public class CallNoFeeAlertActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_no_fee_alert);
		findViewById(R.id.call_no_fee_alert_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
