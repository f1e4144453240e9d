/*
 * Reacts to each applied edit of the search box. It shows the clear button only while the trimmed
 * text is non-empty, filters the list, and sets the alphabetic index bar. In visible mode,
 * filtering runs through the cursor adapter's Filter using the activity's query provider;
 * otherwise searchContacts handles the key.
 */
package app.contacts.handler;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.util.DateTextUtil;
import ws.cysano.im.ui.contacts.SelectPhoneActivity;

public  class SearchTextWatcher implements TextWatcher {
	public final SelectPhoneActivity activity;

	public SearchTextWatcher( SelectPhoneActivity _act) {
		this.activity=_act;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String key = s.toString().trim();
		if(DateTextUtil.isEmpty(key)){
			activity.searchHolder.cancelButton.setVisibility(View.GONE);
		}else{
			activity.searchHolder.cancelButton.setVisibility(View.VISIBLE);
		}
		if (SelectPhoneActivity.isVisibleMode(activity)) {
			SelectPhoneActivity.getCursorAdapter(activity).setFilterQueryProvider(SelectPhoneActivity.getQueryProvider(activity));
			SelectPhoneActivity.getCursorAdapter(activity).getFilter().filter(key);
		} else {
			SelectPhoneActivity.searchContacts(activity,key);
		}
		// The index bar is hidden while a key is present. With an empty key it returns always in
		// visible mode, and otherwise only when the full contact list is non-null and non-empty.
		if(!DateTextUtil.isEmpty(key)){
			SelectPhoneActivity.getAlphabeticBar(activity).setVisibility(View.GONE);
		}else{
			if(SelectPhoneActivity.isVisibleMode(activity)){
				SelectPhoneActivity.getAlphabeticBar(activity).setVisibility(View.VISIBLE);
			}else if (SelectPhoneActivity.getAllContacts(activity)!=null && !SelectPhoneActivity.getAllContacts(activity).isEmpty()) {
				SelectPhoneActivity.getAlphabeticBar(activity).setVisibility(View.VISIBLE);
			} else {
				SelectPhoneActivity.getAlphabeticBar(activity).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Required by TextWatcher; all work happens in afterTextChanged.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
