/*
 * A menu screen linking to help, privacy policy, terms of service and about pages. The three
 * document rows all open WebViewActivity with a "type" extra set to "2", "3" or "4", which selects
 * the page, the about row opens AboutActivity, and back finishes. onCreate calls initViews after
 * setContentView because initViews looks up and registers click listeners on views from that
 * layout.
 */
package ws.cysano.im.ui.others;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import ws.cysano.im.ui.messages.WebViewActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class HelpAndAboutActivity extends BaseActivity implements View.OnClickListener {
	public Button backButton = null;
	public RelativeLayout helpLayout;
	public RelativeLayout privacyPolicyLayout;
	public RelativeLayout termsLayout;
	public RelativeLayout aboutLayout;

	@Override
	public void onClick(View view) {
		Intent intent;
		// A click from any other view id matches no case and does nothing.
		switch (view.getId()) {
			case R.id.help_and_about_top_back_button:
				finish();
				break;
			case R.id.help_relativelayout:
				intent = new Intent();
				// The type codes are passed as strings, not integers.
				intent.putExtra("type", "2");
				intent.setClass(this, WebViewActivity.class);
				startActivity(intent);
				break;
			case R.id.privacy_policy_relativelayout:
				intent = new Intent();
				intent.putExtra("type", "3");
				intent.setClass(this, WebViewActivity.class);
				startActivity(intent);
				break;
			case R.id.terms_of_service_relativelayout:
				intent = new Intent();
				intent.putExtra("type", "4");
				intent.setClass(this, WebViewActivity.class);
				startActivity(intent);
				break;
			case R.id.about_relativelayout:
				intent = new Intent();
				intent.setClass(this, AboutActivity.class);
				startActivity(intent);
				break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_and_about);
		initViews();
	}

	public final void initViews() {
		backButton = (Button) findViewById(R.id.help_and_about_top_back_button);
		backButton.setOnClickListener(this);

		helpLayout = (RelativeLayout) findViewById(R.id.help_relativelayout);
		helpLayout.setOnClickListener(this);
		privacyPolicyLayout = (RelativeLayout) findViewById(R.id.privacy_policy_relativelayout);
		privacyPolicyLayout.setOnClickListener(this);
		termsLayout = (RelativeLayout) findViewById(R.id.terms_of_service_relativelayout);
		termsLayout.setOnClickListener(this);
		aboutLayout = (RelativeLayout) findViewById(R.id.about_relativelayout);
		aboutLayout.setOnClickListener(this);
	}
}
