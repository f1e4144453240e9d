/*
 * Shows a two-tab help screen for SMS and calls. smsSelected decides which panel is visible and
 * how the tab bar is styled, and the screen opens on the SMS tab. A red dot on the call tab is
 * read from a preference that defaults to true. The first tap on the call tab clears that
 * preference and hides the dot, so it does not come back on later visits.
 */
package ws.cysano.im.ui.telvivex;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.telvivex.db.SettingPrefs;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class TelviVexHelpActivity extends BaseActivity implements
	OnClickListener{
    public LinearLayout helpTxtLayout, smsHelpLayout, callHelpLayout;
    public TextView smsButton, callButton;
    public ImageView unreadCallRedPoint;
    /**
     * True while the SMS panel is shown. onClick checks it so the panels are restyled only when
     * the tab actually changes.
     */
    public boolean smsSelected;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Android window feature must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.private_number_help_layout);
		
		initViews();
		// setHelpMode reads the fields set in initViews, so the views must be bound first.
		bindClickListeners();
		smsSelected = true;
		setHelpMode(smsSelected);
	}

    @SuppressWarnings("deprecation")
	public final void setHelpMode(boolean sms) {
	if (sms) {
	    smsHelpLayout.setVisibility(View.VISIBLE);
	    callHelpLayout.setVisibility(View.GONE);
	    helpTxtLayout.setBackgroundResource(R.drawable.private_number_help_sms_btn);
	    smsButton.setTextColor(getResources().getColor(R.color.white));
	    callButton.setTextColor(getResources().getColor(R.color.text_light_blue));
	} else {
	    smsHelpLayout.setVisibility(View.GONE);
	    callHelpLayout.setVisibility(View.VISIBLE);
	    helpTxtLayout.setBackgroundResource(R.drawable.private_number_help_call_btn);
	    smsButton.setTextColor(getResources().getColor(R.color.text_light_blue));
	    callButton.setTextColor(getResources().getColor(R.color.white));
	}
    }

    @Override
    public void onClick(View v) {
	switch(v.getId()) {
	case R.id.back_button:
	    finish();
	    break;
	case R.id.private_number_help_sms_btn:
	    if (!smsSelected) {
		smsSelected = true;
		setHelpMode(smsSelected);
	    }
	    break;
	case R.id.private_number_help_call_btn:
	    // The unread flag is cleared only once. Later taps find it false and skip the write.
	    if (SettingPrefs.getBooleanDefaultTrue(SettingPrefs.telviVexHelpUnreadCallKey, this)) {
		SettingPrefs.putBoolean2(SettingPrefs.telviVexHelpUnreadCallKey, false, this);
		unreadCallRedPoint.setVisibility(View.GONE);
	    }
	    if (smsSelected) {
		smsSelected = false;
		setHelpMode(smsSelected);
	    }
	    break;
	default:
	    break;
	}
    }


    public final void bindClickListeners() {
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.private_number_help_sms_btn).setOnClickListener(this);
		findViewById(R.id.private_number_help_call_btn).setOnClickListener(this);
	}


    public final void initViews() {
	helpTxtLayout = (LinearLayout) findViewById(R.id.private_number_help_txt_layout);
	smsHelpLayout = (LinearLayout) findViewById(R.id.private_number_sms_help);
	callHelpLayout = (LinearLayout) findViewById(R.id.private_number_call_help);
	smsButton = (TextView) findViewById(R.id.private_number_help_sms_btn);
	callButton = (TextView) findViewById(R.id.private_number_help_call_btn);
	unreadCallRedPoint = (ImageView) findViewById(R.id.unread_call_red_point);
	// A preference that was never written counts as unread, so the dot shows until the call tab is
	// first opened.
	if (SettingPrefs.getBooleanDefaultTrue(SettingPrefs.telviVexHelpUnreadCallKey, this)) {
	    unreadCallRedPoint.setVisibility(View.VISIBLE);
	} else {
	    unreadCallRedPoint.setVisibility(View.GONE);
	}
    }
}
