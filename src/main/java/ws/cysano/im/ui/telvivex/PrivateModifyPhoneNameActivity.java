/*
 * Lets the user rename one stored private number. It looks up the number passed in the
 * "phone_number" extra for the current user and fills the editor with that number's display name.
 * Pressing Done sends the new name, unless it is empty or unchanged. A text watcher shows the
 * clear icon only while the trimmed text is non-empty. onCreate builds the views before loading
 * data, because initData writes into nameEditText. It also registers a receiver for the
 * set-number-param action, and onDestroy unregisters it. The receiver and handler are built around
 * this activity and can reach its bean and editor through the static getters.
 */
package ws.cysano.im.ui.telvivex;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.DefaultPhoneDataProvider;
import app.telvivex.PhoneNumberListener;
import app.core.AppState;
import app.telvivex.ui.ModifyPhoneNameReceiver;
import app.telvivex.ui.ModifyPhoneNameHandler;
import app.ui.dialog2.CustomDialog;
import app.util.DateTextUtil;
import app.util.TelviVexUtils;
import app.util.Logger;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;

/**
 * private number modify phone number name
 */
public class PrivateModifyPhoneNameActivity extends BasePrivateActivity implements
		OnClickListener, TextWatcher {

	public static String logTag = PrivateModifyPhoneNameActivity.class.getSimpleName();
	public TextView backView;
	public TextView doneView;
	public EditText nameEditText;
	public ImageView cancelImage;

	/**
	 * Null until initData finds the number; onClick reads its displayName, so Done relies on the
	 * lookup having succeeded.
	 */
	public PhoneBean phoneBean;
	public PhoneNumberListener phoneDataProvider;

	/**
	 * Both are created when the activity object is constructed, before onCreate, with a reference
	 * back to this activity.
	 */
	public BroadcastReceiver phoneReceiver = new ModifyPhoneNameReceiver(this);
	public Handler handler = new ModifyPhoneNameHandler(this);

	/**
	 * Static accessor returning the activity's current bean, which is null if the lookup in
	 * initData failed.
	 */
	public static PhoneBean getPhoneBean(PrivateModifyPhoneNameActivity activity) {
		return activity.phoneBean;
	}

	public static EditText getNameEditText(PrivateModifyPhoneNameActivity activity) {
		return activity.nameEditText;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_modify_phone_name);
		
		// initViews must run first, since initData sets text and selection on nameEditText; the
		// receiver is registered even when initData calls finish, and onDestroy still removes it.
		initViews();
		initData();
		registerPhoneReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiverSafely(phoneReceiver);
	}

	public final void initViews() {
		
		backView = (TextView) findViewById(R.id.tv_phone_name_edit_back);
		doneView = (TextView) findViewById(R.id.tv_phone_name_edit_done);
		nameEditText = (EditText) findViewById(R.id.phone_name_edit_edittext);
		cancelImage = (ImageView) findViewById(R.id.phone_name_edit_cancel_img);

		backView.setOnClickListener(this);
		doneView.setOnClickListener(this);
		nameEditText.addTextChangedListener(this);
		cancelImage.setOnClickListener(this);
	}

	private void initData() {
		String phoneNumber = getIntent().getStringExtra("phone_number");
		// The lookup is keyed by the user id as a string plus the number from the intent; it
		// returns null when no row matches.
		phoneBean = TelviVexTableOperation.getFirstPhoneBean(String.valueOf(AppState.getInstance().getUserId()),phoneNumber);
		if (phoneBean == null) {
			Logger.info(logTag, "没查找到号码, phone:" + getIntent().getStringExtra("phone_number")); //$NON-NLS-1$
			// Returning here skips prefilling and leaves phoneDataProvider unset, since the screen
			// is closing.
			finish();
			return;
		}
		if (!DateTextUtil.isEmpty(phoneBean.displayName)) {
			nameEditText.setText(phoneBean.displayName);
			// Puts the cursor after the last character, for example at index 4 for the name
			// "Home".
			nameEditText.setSelection(phoneBean.displayName.length());
		}
		phoneDataProvider = new DefaultPhoneDataProvider();
	}

	private void registerPhoneReceiver() {
		IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM");
		registerReceiverSafely(phoneReceiver, filter);
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Trimming means whitespace-only text such as "   " hides the clear icon just like an
		// empty field.
		String newName = editable.toString().trim();
		if (DateTextUtil.isEmpty(newName)) {
			cancelImage.setVisibility(View.GONE);
		} else {
			cancelImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_phone_name_edit_back:
			TelviVexUtils.hideKeyboard(this, view);
			finish();
			break;
		case R.id.tv_phone_name_edit_done:
			TelviVexUtils.hideKeyboard(this, view);
			// Passes the stored name as the baseline, so savePhoneName can tell whether anything
			// changed.
			savePhoneName(phoneBean.displayName, nameEditText);
			break;
		case R.id.phone_name_edit_cancel_img:
			nameEditText.setText("");
			cancelImage.setVisibility(View.GONE);
			break;
			default:
				break;
		}
	}

	public final void savePhoneName(final String name, EditText editText) {
		// A whitespace-only entry counts as empty, so the user gets the warning dialog and nothing
		// is sent.
		String newName = (editText.getText().toString()).trim();
		if (DateTextUtil.isEmpty(newName)) {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(R.string.warning);
			dialog.showMessageResource(R.string.Key_5080_number_name_empty);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
		} else {
			// The comparison is after trimming and is case-sensitive; "Home " against "Home"
			// closes the screen with no request, while "home" sends one.
			if (newName.equals(name)) {
				finish();
				return;
			}
			showLoadingDialog();
			try {
				// The loading dialog is dismissed here only on the failure path.
				TelviVexUtils.updateTelviVexSetting(phoneBean,newName,20L, 2);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(logTag, e.getMessage());
				dismissLoadingDialog();
			}
			showNetworkError();
		}
	}
}
