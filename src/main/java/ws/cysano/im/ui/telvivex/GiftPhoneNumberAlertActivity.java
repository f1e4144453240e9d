/*
 * Alert for a gifted trial phone number: it shows progress first, then a success state with the
 * formatted number and two action buttons. A receiver for four gift-trial actions is registered in
 * onCreate and removed in onDestroy. The static revealSuccess, which takes this activity, switches
 * the view through showSuccessView. Each button acts only while GiftTrialManager reports state 0.
 * At that state, one opens MainActivity to send text and the other opens it to call the selected
 * number; any other state reveals configText. The back key is swallowed, so leaving goes through
 * the close image or a button.
 */
package ws.cysano.im.ui.telvivex;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.analytics.GaReporter;
import app.core.account.AccountConstants;
import app.telvivex.dial.GiftTrialManager;
import app.telvivex.ui.GiftAlertReceiver;
import app.ui.country.PhoneNumbers;

import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * 赠送的号码提示窗口
 * 
 */
public class GiftPhoneNumberAlertActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Built with this activity; it listens for the four actions registered in
	 * registerGiftReceiver.
	 */
	public BroadcastReceiver giftReceiver = new GiftAlertReceiver(this);
	public ImageView delImage;
	public ProgressBar prepareProgress;
	public ImageView successImage;
	public TextView tipText;
	public TextView configText;
	public LinearLayout btnLayout;
	public Button leftButton, rightButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.phone_number_gift_alert_activity);
		this.bindViews();
		this.registerGiftReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_number_gift_del_img:// 关闭
			// Records an analytics event before closing.
			GaReporter.logEventIfNotNull(this, "Private Number Trial Gift", "TrialNumberSuccessView_close", null, 0L);
			finish();
			break;
		case R.id.phone_number_gift_left_btn:
			// Only state 0 proceeds; any other value keeps the alert open and reveals configText.
			if(GiftTrialManager.getInstance().state == 0) {
				GaReporter.logEventIfNotNull(this, "Private Number Trial Gift", "TrialNumberSuccessView_sendText", null, 0L);
				goToMainActivity();
			} else {
				configText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.phone_number_gift_right_btn:
			if(GiftTrialManager.getInstance().state == 0) {
				GaReporter.logEventIfNotNull(this, "Private Number Trial Gift", "TrialNumberSuccessView_makeACall", null, 0L);
				openMainToCall();
			} else {
				configText.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerGiftReceiver in onCreate.
		this.unregisterReceiver(giftReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so it never reaches the default finish.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void registerGiftReceiver() {
		// The filter covers the error, silent-error, call-plan-success and show-close-button
		// actions.
		IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.GIFT_TRIAL_ERROR");
		filter.addAction("ws.cysano.im.model.constant.GIFT_TRIAL_ERROR_NO_TIP");
		filter.addAction("ws.cysano.im.model.constant.GIFT_TRIAL_TRIAL_CALLPLAN_SUCCESS");
		filter.addAction("ws.cysano.im.model.constant.GIFT_TRIAL_SHOW_CLOSE_BTN");
		this.registerReceiver(giftReceiver, filter);
	}

	public final void bindViews() {
		delImage = (ImageView) this.findViewById(R.id.phone_number_gift_del_img);
		prepareProgress = (ProgressBar) this.findViewById(R.id.phone_number_gift_prepare_pb);
		successImage = (ImageView) this.findViewById(R.id.phone_number_gift_success_img);
		tipText = (TextView) this.findViewById(R.id.phone_number_gift_tip_textview);
		configText = (TextView) this.findViewById(R.id.phone_number_gift_configue_textview);
		btnLayout = (LinearLayout) this.findViewById(R.id.phone_number_gift_btn_linearlayout);
		leftButton = (Button) this.findViewById(R.id.phone_number_gift_left_btn);
		rightButton = (Button) this.findViewById(R.id.phone_number_gift_right_btn);
	}

	public final void goToMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(AccountConstants.EXTRA_OPEN_TYPE, AccountConstants.OPEN_TYPE_SEND_TEXT);
		// CLEAR_TOP brings an existing MainActivity to the top, removing screens above it; the
		// open type tells it to start text sending.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public final void openMainToCall() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(AccountConstants.EXTRA_OPEN_TYPE, AccountConstants.OPEN_TYPE_CALL);
		// Passes the gifted number from GiftTrialManager's selected code so MainActivity can start
		// a call to it.
		intent.putExtra(AccountConstants.EXTRA_PHONE_NUMBER, GiftTrialManager.getInstance().selectedCode.phoneNumber);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public final void showSuccessView() {
		// Swaps the progress bar for the success image.
		prepareProgress.setVisibility(View.GONE);
		successImage.setVisibility(View.VISIBLE);
		String formatNumberStr = PhoneNumbers.formatNumber(GiftTrialManager.getInstance().selectedCode.phoneNumber);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// The text is the congratulation line, a newline and the second string, with the colored
		// number appended right after it and no separator.
		builder.append(getString(R.string.Key_6518_congratulation) + "\n" + getString(R.string.Key_7012));
		builder.append(buildPhoneSpan(formatNumberStr));
		tipText.setText(builder);
		btnLayout.setBackgroundResource(R.drawable.phone_number_pop_window_btn);
		// Button listeners are attached only here, so taps on them before success do nothing.
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	public final SpannableString buildPhoneSpan(String phone) {
		SpannableString result = new SpannableString(phone);
		ForegroundColorSpan span = new ForegroundColorSpan(this.getResources().getColor(R.color.phone_number_color));
		// Both spans cover the whole string from 0 to its length; an empty number gives an empty,
		// unstyled result.
		result.setSpan(span, 0, phone.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// The size comes from a dimension resource already converted to pixels.
		AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(this.getResources().getDimensionPixelSize(R.dimen.text_size_15));
		result.setSpan(textSizeSpan, 0, phone.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return result;
	}

	/**
	 * Static entry point that takes the activity and forwards to showSuccessView.
	 */
	public static void revealSuccess(GiftPhoneNumberAlertActivity giftPhoneNumberAlertActivity) {
		giftPhoneNumberAlertActivity.showSuccessView();
	}

}
