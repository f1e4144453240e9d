/*
 * Shows the doc_introduce layout with no title bar; its only wired control is the top back button,
 * which finishes the activity and returns to the screen that started it.
 */
package ws.cysano.im.ui.private_document;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SyveViaIntroductionActivity extends BaseActivity implements
		View.OnClickListener {
	public Button backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doc_introduce);

		backButton = (Button) findViewById(R.id.doc_introduce_top_back_btn);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.doc_introduce_top_back_btn:
			finish();
			break;
		}
	}
}
