/*
 * Phone-number settings screen. The hide-number checkbox starts from the stored "BlockSearchMe"
 * flag and reports changes to ManageNumberCheckedListener, while the remove row opens
 * RemoveNumberActivity and the back button closes the screen.
 */
package ws.cysano.im.ui.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.telvivex.db.SettingPrefs;
import app.friend.listeners.ManageNumberCheckedListener;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class ManageNumberActivity extends BaseActivity implements View.OnClickListener {
	public Button				backButton;
	public RelativeLayout		removeLayout;
	public CMCheckBox			hideNumberCheckBox;
	public boolean				isBlockSearchMe;
	/**
	 * Built with this activity at field initialization, before initViews attaches it to the
	 * checkbox.
	 */
	public CMCheckBox.OnCheckedChangeListener	checkedListener	= new ManageNumberCheckedListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manage_phoneno);
		initViews();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.manage_phoneno_back_btn: {
				finish();
			}
				;
				break;
			case R.id.manage_phoneno_remove_relativelayout:
				Intent updateIntent = new Intent();
				updateIntent.setClass(this, RemoveNumberActivity.class);
				startActivity(updateIntent);
				break;
			default:
				break;
		}
	};

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	public final void initViews() {

		hideNumberCheckBox = (CMCheckBox) findViewById(R.id.manage_phoneno_hide_number_button);
		hideNumberCheckBox.setOnCheckedChangeListener(checkedListener);
		removeLayout = (RelativeLayout) findViewById(R.id.manage_phoneno_remove_relativelayout);
		removeLayout.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.manage_phoneno_back_btn);
		backButton.setOnClickListener(this);
		// The stored flag is kept in isBlockSearchMe and mirrored onto the checkbox after its
		// listener is attached.
		isBlockSearchMe = SettingPrefs.getBoolean2("BlockSearchMe", this);
		hideNumberCheckBox.setChecked(isBlockSearchMe);
	}

}
