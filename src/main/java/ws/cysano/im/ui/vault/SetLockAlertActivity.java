/*
 * Shows the dot-lock alert screen from which the user can go on to SetLockActivity or go back.
 * onClick handles two button ids; initViews is empty, so no listener is attached in this code.
 */
package ws.cysano.im.ui.vault;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.util.SoftKeyboardUtil;
import app.util.ClickGuard;

import ws.cysano.im.ui.graphical_psw.SetLockActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SetLockAlertActivity extends BaseActivity implements View.OnClickListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the app is not ready, the activity stays without a layout.
		if (!super.isAppReady()) {
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.safebox_dot_lock_alert);
		initViews();
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	public final void initViews()
	{
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		   case R.id.safe_dot_lock_alert_btn:
			   // A click that ClickGuard reports as too fast is ignored.
			   if (ClickGuard.isFastClick())
		    	     break;
			   Intent intent = new Intent(SetLockAlertActivity.this, SetLockActivity.class);
			   startActivity(intent);
			   // Finishing keeps this alert out of the back stack after lock setup opens.
			   finish();
			   break;	
		   case R.id.safe_dot_lock_alert_back_btn:
			   SoftKeyboardUtil.hideSoftKeyboard(this);
			   finish();
			break;   
		}
	}
}
