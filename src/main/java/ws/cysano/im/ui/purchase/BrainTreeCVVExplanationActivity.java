package ws.cysano.im.ui.purchase;

import android.os.Bundle;
import android.view.View;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Explains, from the card payment screen, where the card's security code (CVV) is printed.
 */
public class BrainTreeCVVExplanationActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.braintree_cvv_explanation);
		findViewById(R.id.cvv_explanation_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
