/*
 * Guides the user through adding a private contact. onCreate inflates the layout only when the app
 * reports it is ready, then binds views and reads the "from" extra. Tapping the add button opens
 * PullInContactsActivity for a result, and the "type" it returns picks the next screen: 3 opens
 * AddContactsActivity and 1 opens ImportContactsActivity. When either of those returns RESULT_OK,
 * an update broadcast tells listeners to refresh private contact info. The two back controls hide
 * the keyboard and close the screen.
 */
package ws.cysano.im.ui.newfriends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.broadcast.BroadcastActions;
import app.util.ClickGuard;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.ui.contacts.AddContactsActivity;
import ws.cysano.im.ui.contacts.ImportContactsActivity;
import ws.cysano.im.ui.contacts.PullInContactsActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class AddPrivateContactGuideActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * These are final int fields set from constants, so Java treats them as constant variables and
	 * onActivityResult can use them as case labels. Only 105 to 107, 109 and 110 appear there.
	 */
	public final int requestCodeFirst = 100;
	public final int requestCodeSecond = 101;
	public final int requestCodeThird = 102;
	public final int requestCodeFourth = 103;
	public final int requestCodeFifth = 104;
	public final int requestPullIn = 105;
	public final int requestAddContacts = 106;
	public final int requestImportContacts = 107;

	public final int requestCodeNinth = 109;
	public final int requestCodeTenth = 110;
	
	public TextView titleText;
	public TextView noFriendText;
	public String fromSource;
	public Button addButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        boolean isReady = super.isAppReady();
        // Returning here skips setContentView, bindViews and loadFromIntent, so the view fields
        // and fromSource stay null.
        if(!isReady) return;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_private_contact_guide);
        
        bindViews();
        loadFromIntent();
	}

	public final void loadFromIntent() {
		Intent intent = getIntent();
		// fromSource is null when the launcher sent no "from" extra. Here it is only stored.
		fromSource = intent.getStringExtra("from");
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	public final void bindViews() {
		addButton = (Button)findViewById(R.id.private_contact_add_btn);
		noFriendText = (TextView)findViewById(R.id.contact_no_friend_tv);
		titleText = (TextView)findViewById(R.id.add_private_contact_guide_title);
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case requestPullIn:
			// A null data intent means the pull-in screen closed without a choice. resultCode is
			// not checked in this case.
			if (data == null) {
				return;
			}
			// The default of -1 covers a missing extra. Any type other than 3 or 1 starts no
			// further screen.
			int itemType = data.getIntExtra("type", -1);
			if (itemType == 3) {
				Intent intent = new Intent(this, AddContactsActivity.class);
				intent.putExtra("Contacts", false);
				startActivityForResult(intent, requestAddContacts);
			} else if(itemType == 1) {
				Intent intent = new Intent(this, ImportContactsActivity.class);
				startActivityForResult(intent, requestImportContacts);
			}
			break;

		case requestAddContacts: //Add new private contacts return
			if (resultCode == RESULT_OK) {
				// The broadcast goes out only on RESULT_OK, so a cancelled add leaves listeners
				// untouched.
				BroadcastActions.sendBroadcast(BroadcastActions.actionUpdatePrivateContactInfo, AddPrivateContactGuideActivity.this);
			}
		    break;
		case requestImportContacts: //Import contacts return
			if (resultCode == RESULT_OK) {
				BroadcastActions.sendBroadcast(BroadcastActions.actionUpdatePrivateContactInfo, AddPrivateContactGuideActivity.this);
			}
			break;
		case requestCodeNinth:
		    break;

		case requestCodeTenth:
		    break;

		default:
			break;
		}
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.private_contact_add_btn:
			// A repeated tap returns early, so fast double taps cannot stack two pull-in screens.
			if (ClickGuard.isRepeatedClick()) {
				return;
			}
			Intent pullInContactsIntent = new Intent(this, PullInContactsActivity.class);
			// The pull-in screen is opened with "isVisible" set to false.
			pullInContactsIntent.putExtra("isVisible", false);
			startActivityForResult(pullInContactsIntent, requestPullIn);
			return;
		// Both back ids fall through to the same close path.
		case R.id.set_super_password_alert_back_rl:
		case R.id.set_super_password_alert_back_btn:
			// The keyboard is hidden before finish, so it does not stay open over the previous
			// screen.
			SoftKeyboardUtil.hideKeyboard(this);
			finish();
			break;
		}
	}

}
