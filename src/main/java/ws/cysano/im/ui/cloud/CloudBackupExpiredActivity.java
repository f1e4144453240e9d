package ws.cysano.im.ui.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.aeskey.AccountHelper;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Tells the user the online vault (cloud backup plan) has expired and offers to refill the plan
 * (CloudPackageRefillUpgradeNewActivity for the user's plan) or to erase the online backup
 * (CloudBackupExpiredCancelBackupActivity). Either finished step closes this screen.
 */
public class CloudBackupExpiredActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_REFILL = 1;
	private static final int REQUEST_ERASE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_backup_expired);
		findViewById(R.id.cloud_backup_expired_refill_button).setOnClickListener(this);
		findViewById(R.id.cloud_backup_expired_erase_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cloud_backup_expired_refill_button) {
			String productId = AccountHelper.loadProductId(this);
			Intent intent = new Intent(this, CloudPackageRefillUpgradeNewActivity.class);
			intent.putExtra("productId", productId);
			intent.putExtra("cloud_upgrade_productId", productId);
			startActivityForResult(intent, REQUEST_REFILL);
		} else {
			startActivityForResult(new Intent(this, CloudBackupExpiredCancelBackupActivity.class), REQUEST_ERASE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
}
