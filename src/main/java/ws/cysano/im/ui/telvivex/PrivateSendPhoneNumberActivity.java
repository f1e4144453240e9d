/*
 * Lists the user's active numbers, optionally headed by a SIM row, and returns the chosen one to
 * the caller through setResult. onCreate builds the views and adapter, loads the list, then
 * attaches the item listener. When there is nothing to choose, loadPhoneList finishes at once
 * without showing the list. With the SIM row present, one entry or fewer returns an OK result with
 * no extras. Otherwise zero numbers return no extras, and exactly one number is returned directly.
 */
package ws.cysano.im.ui.telvivex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.select.SendPhoneNumberAdapter;
import app.util.PhoneCallUtil;

import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PrivateSendPhoneNumberActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	public ListView phoneListView;
	public SendPhoneNumberAdapter phoneAdapter;
	public TextView titleText;

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.iv_back) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_private_send_phone_number);
		initViews();
		loadPhoneList();
		setupListeners();
	}

	/**
	 * When the SIM row is present, position 0 is that row and returns OK with no extras. Every
	 * other row returns its phone_number and country_code.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PrivatePhoneItemOfMine phoneItem;
		if(PhoneCallUtil.useSimCard && getIntent().getBooleanExtra("is_show_sim", false)){
			if (position == 0) {
				setResult(RESULT_OK, new Intent());
			} else {
				phoneItem = phoneAdapter.getItem(position);
				setResult(RESULT_OK, new Intent().putExtra("phone_number", phoneItem.phoneNumber)
						.putExtra("country_code", phoneItem.countryCode));
			}
		} else {
			phoneItem = phoneAdapter.getItem(position);
			setResult(RESULT_OK, new Intent().putExtra("phone_number", phoneItem.phoneNumber)
					.putExtra("country_code", phoneItem.countryCode));
		}

		finish();
	}

	/**
	 * The list from getActivePhoneList must accept add(0, ...) for the SIM placeholder. That
	 * placeholder is a PhoneBean with only displayName set.
	 */
	public final void loadPhoneList() {
		String uid = String.valueOf(AppState.getInstance().getUserId());
		List phoneList = TelviVexTableOperation.getActivePhoneList(uid);

		if(PhoneCallUtil.useSimCard && getIntent().getBooleanExtra("is_show_sim", false)){
			PrivatePhoneItemOfMine simItem = new PhoneBean();
			simItem.displayName = getString(R.string.privacy_sim);
			phoneList.add(0, simItem);
		}
		phoneAdapter.setPhones(phoneList);
		// When is_show_sim is true but useSimCard is false, no SIM row was added, so the handling
		// matches the else branch.
		if (getIntent().getBooleanExtra("is_show_sim", false)) {
			if (PhoneCallUtil.useSimCard) {
				if (phoneList.size() <= 1) {
					setResult(RESULT_OK, new Intent());
					finish();
				}
			} else {
				if (phoneList.size() == 0) {
					setResult(RESULT_OK, new Intent());
					finish();
				} else if (phoneList.size() == 1) {
					// Elements are cast to PhoneBean, so the stored list must hold that type.
					PrivatePhoneItemOfMine phoneItem = (PhoneBean) phoneList.get(0);
					setResult(RESULT_OK, new Intent().putExtra("phone_number", phoneItem.phoneNumber)
							.putExtra("country_code", phoneItem.countryCode));
					finish();
				}
			}
		} else {
			if (phoneList.size() == 0) {
				setResult(RESULT_OK, new Intent());
				finish();
			} else if (phoneList.size() == 1) {
				PrivatePhoneItemOfMine phoneItem = (PhoneBean) phoneList.get(0);
				setResult(RESULT_OK, new Intent().putExtra("phone_number", phoneItem.phoneNumber)
						.putExtra("country_code", phoneItem.countryCode));
				finish();
			}
		}

		// finish() does not return early, so the title is still set even after an automatic
		// result.
		int planType = getIntent().getIntExtra("type", 0);
		if (planType == 1) {
			titleText.setText(R.string.private_title_dial_number);
		}
	}

	public final void setupListeners() {
		phoneListView.setOnItemClickListener(this);
	}

	/**
	 * Must run before loadPhoneList, which uses phoneAdapter and titleText. The same "type" extra
	 * also sets the adapter's plan type.
	 */
	public final void initViews() {
		phoneListView = (ListView) this.findViewById(R.id.lv_phone);
		phoneAdapter = new SendPhoneNumberAdapter(this);
		int planType = getIntent().getIntExtra("type", 0);
		phoneAdapter.setPlanType(planType);
		phoneListView.setAdapter(phoneAdapter);
		titleText = (TextView) findViewById(R.id.tv_title);
	}
}
