/*
 * Shows a popup window, 80% of the screen width, with a hint text, a close icon handled by
 * LimitCloseListener, and a buy button. A caller may pass a string resource id in the
 * "password_purchase_message" extra to replace the hint; the default of -1 keeps the layout's
 * text. The buy button opens VaultAdvancedVersionActivity when AppInstalledUtil.isVaultPackage
 * returns true and AdvancedVersionActivity otherwise, then closes the popup.
 */
package ws.cysano.im.ui.private_document;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.syvevia.ui.LimitCloseListener;
import app.util.AppInstalledUtil;

import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SyveViaLimitActivity extends BaseActivity implements
		View.OnClickListener {
	public Button buyButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doc_limit);
		setDialogWindowSize();

		ImageView closeImageView = (ImageView) findViewById(R.id.doc_limit_close_imageView);
		closeImageView.setOnClickListener(new LimitCloseListener(this));

		if (getIntent().getIntExtra("password_purchase_message", -1) != -1) {
			TextView hint = (TextView) findViewById(R.id.doc_limit_hint);
			hint.setText(getIntent().getIntExtra("password_purchase_message",
					-1));
		}

		buyButton = (Button) findViewById(R.id.doc_limit_btn);
		buyButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.doc_limit_btn:
			Intent intent = new Intent(this, AdvancedVersionActivity.class);
			if (AppInstalledUtil.isVaultPackage(this)) {
				intent = new Intent(this, VaultAdvancedVersionActivity.class);
			}
			startActivity(intent);
			finish();
			break;
		}
	}

	// Sets the size of the popup dialog window
	public final void setDialogWindowSize() {
		Display display = this.getWindow().getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		// For example a 1080-pixel-wide display gives an 864-pixel window; the int cast drops any
		// fraction.
		params.width = (int) (display.getWidth() * 0.8);
		params.dimAmount = 0.5f;
		params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		this.getWindow().setAttributes(params);
		// This call runs after the attributes are applied and sets the window gravity to centre,
		// replacing the gravity assigned above.
		getWindow().setGravity(Gravity.CENTER);
	}
}
