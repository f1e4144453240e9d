/*
 * Lets the user choose voicemail or reject handling for one private number. The phone bean is
 * looked up by the current user id and the "phone_number" extra. Taps update the bean in memory
 * and the two check marks. The back button saves the bean with updateVoicemailSettings and closes.
 */
package ws.cysano.im.ui.telvivex;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.telvivex.DefaultPhoneDataProvider;
import app.telvivex.PhoneNumberListener;
import app.telvivex.ui.BlockCallReceiver;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;

public class PrivateBlockCallActivity extends BasePrivateActivity implements
		View.OnClickListener {
	public ImageView voicemailImage, rejectImage;
	public PhoneBean phoneBean;
	public PhoneNumberListener phoneStore;
	public BroadcastReceiver callReceiver = new BlockCallReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.private_block_call);
		bindViews();
		loadBlockSettings();
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	private void loadBlockSettings() {
		Intent intent = this.getIntent();
		String number = intent.getStringExtra("phone_number");
		// The bean is read before any tap, and every later branch dereferences it.
		phoneBean = TelviVexTableOperation.getFirstPhoneBean(String
				.valueOf(AppState.getInstance().getUserId()), number);
		phoneStore = new DefaultPhoneDataProvider();
		// Priority 0 marks voicemail; any other value marks reject.
		if (phoneBean.priority == 0) {
			voicemailImage.setVisibility(View.VISIBLE);
			rejectImage.setVisibility(View.GONE);
		} else {
			voicemailImage.setVisibility(View.GONE);
			rejectImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.private_block_call_voicemail_relativelayout:
			voicemailImage.setVisibility(View.VISIBLE);
			rejectImage.setVisibility(View.GONE);
			phoneBean.priority = 0;
			// applyNumberById runs only when useVoicemail changes to 1. Choosing reject afterwards
			// changes priority alone and leaves useVoicemail at 1.
			if (phoneBean.useVoicemail != 1) {
				phoneBean.useVoicemail = 1;
				phoneStore.applyNumberById(1, phoneBean);
			}
			break;
		case R.id.private_block_call_reject_relativelayout:
			voicemailImage.setVisibility(View.GONE);
			rejectImage.setVisibility(View.VISIBLE);
			phoneBean.priority = 1;
			break;
		case R.id.private_block_call_back_btn:
			// The table is written only here, so leaving any other way drops the priority change.
			TelviVexTableOperation.updateVoicemailSettings(String
					.valueOf(AppState.getInstance().getUserId()),phoneBean);
			finish();
			break;
		}
	}

	public final void bindViews() {
		voicemailImage = (ImageView) this
				.findViewById(R.id.private_block_call_voicemail_imageview);
		rejectImage = (ImageView) this
				.findViewById(R.id.private_block_call_reject_imageview);
	}

	/**
	 * Static accessor for the bean loaded in loadBlockSettings.
	 */
	public static PhoneBean getPhoneBean(PrivateBlockCallActivity privateBlockCallActivity) {
		
		return privateBlockCallActivity.phoneBean;
	}
}
