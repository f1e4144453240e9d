/*
 * Routes the user to a phone number screen based on the launch extras. A non-empty "coupon" leads
 * to number reselection, "go_to" 1 to number details, and "go_to" 2 to picking a new number.
 * onNewIntent routes the same way and otherwise opens number management. isCreate and isReselect
 * then decide in onResume whether to open the get-number screen, stay open, or finish.
 */
package ws.cysano.im.ui.telvivex;

import android.content.Intent;
import android.os.Bundle;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import app.ui.country.PhoneNumbers;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public class PrivateInterimActivity extends BaseActivity
{
	/**
	 * Stays true until the first onResume, or until a route clears it earlier.
	 */
	public boolean isCreate = true;
	public boolean isReselect;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Logger.info("PrivateInterimActivity", "onCreate, 1_EXTRA_COUPON:"
				+ getIntent().getStringExtra("coupon") + ", code :"
				+ getIntent().getIntExtra("go_to", -1));

		if (!DateTextUtil.isEmpty(getIntent().getStringExtra("coupon"))) {
			reselectNumber(getIntent());
		} else if (getIntent().getIntExtra("go_to", -1) == 1) {
			gotoDetails(getIntent());
		} else if (getIntent().getIntExtra("go_to", -1) == 2) {
			addAPhoneNumber(getIntent());
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		Logger.info("PrivateInterimActivity", "onNewIntent, 2_EXTRA_COUPON:"
				+ intent.getStringExtra("coupon") + ", code :"
				+ intent.getIntExtra("go_to", -1));

		if (!DateTextUtil.isEmpty(intent.getStringExtra("coupon"))) {
			reselectNumber(intent);
		} else if (intent.getIntExtra("go_to", -1) == 1) {
			gotoDetails(intent);
		} else if (intent.getIntExtra("go_to", -1) == 2) {
			addAPhoneNumber(intent);
		} else {
			managerPhoneNumber();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Logger.info("PrivateInterimActivity", "onResume, isReselect:" + isReselect
				+ ", isCreate:" + isCreate);

		// During a reselection every resume returns here, so the activity stays open.
		if (isReselect)
			return;

		// Example: a bare launch opens the get-number screen on the first resume and finishes on
		// the next. A go_to route clears isCreate first, so the first resume already finishes.
		if (isCreate)
			getPhoneNumber();
		else
			finish();

		isCreate = false;
	}

	public final void reselectNumber(Intent intent)
	{
		isReselect = true;
		// jump to number select activity
		int code = intent.getIntExtra("country_code", 0);
		Intent j = null;
		// Special countries go to the multi-country picker with their code, all others to the
		// plain picker; all original extras are copied.
		if (PhoneNumbers.isSpecialCountry(code)) {
			j = new Intent(this, PrivateMultiCountrySelectNumberActivity.class);
			j.putExtra("country_code", code);
		} else {
			j = new Intent(this, PrivateSelectPhoneNumberActivity.class);
		}
		j.putExtras(intent);
		j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(j);
	}

	public final void gotoDetails(Intent intent)
	{
		isReselect = false;
		isCreate = false;
		// jump to number details
		Intent j = new Intent(this, PrivatePhoneNumberDetailsActivity.class);
		j.putExtras(intent);
		startActivity(j);
	}

	public final void getPhoneNumber()
	{
		Intent j = new Intent();
		j.setClass(this, PrivateGetAPhoneNumberActivity.class);
		startActivity(j);
	}

	public final void addAPhoneNumber(Intent intent)
	{
		isReselect = false;
		isCreate = false;

		// The intent argument is not read.
		Intent j = new Intent(this, PrivateSelectPhoneNumberActivity.class);
		startActivity(j);
	}

	public final void managerPhoneNumber()
	{
		// With no active number nothing opens and both flags stay unchanged.
		if (TelviVexTableOperation.hasActivePhoneNumber(String.valueOf(AppState.getInstance().getUserId()))) {
			Logger.info("PrivateInterimActivity", "managerPhoneNumber");
			isReselect = false;
			isCreate = false;

			Intent j = new Intent(this, PrivatePhoneNumberManagerActivity.class);
			j.putExtra("from", "PrivateInterimActivity");
			j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(j);
		}
	}
}
