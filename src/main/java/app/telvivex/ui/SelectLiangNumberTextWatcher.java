/*
 * Text watcher for the number search input that caps text at six characters and, after each edit,
 * sets the delete icon, search button, result list and description state. Text filled in from the
 * list takes a one-shot path: it clears the from-list flag and only reveals the search button for
 * all-digit text.
 */
package app.telvivex.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.util.DateTextUtil;
import app.util.TelviVexUtils;
import ws.cysano.im.ui.telvivex.PrivateSelectLiangNumberActivity;

public class SelectLiangNumberTextWatcher implements TextWatcher {
	public final PrivateSelectLiangNumberActivity activity;

	public SelectLiangNumberTextWatcher(PrivateSelectLiangNumberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// The flag covers exactly one edit, so the next change takes the normal path.
		if (PrivateSelectLiangNumberActivity.isSelectedFromList(activity)) {
			PrivateSelectLiangNumberActivity.setSelectedFromList(activity, false);

			String str = editable.toString().trim();
			if (TelviVexUtils.isAllDigits(str)) {
				PrivateSelectLiangNumberActivity.getSearchButton(activity).setVisibility(View.VISIBLE);
			}
			return;
		}

		String str = editable.toString().trim();

		// Past six trimmed characters the text is cut to its first six, for example 1234567
		// becomes 123456 with the cursor after it; setText then runs this watcher again on the
		// shorter text.
		if (str.length() > 6) {
			PrivateSelectLiangNumberActivity.getCodeInput(activity).setText(editable.subSequence(0, 6));
			PrivateSelectLiangNumberActivity.getCodeInput(activity).setSelection(6);
		}

		// The delete icon and search button follow the input only while the adapter has entries;
		// non-blank input also clears the adapter.
		if (!PrivateSelectLiangNumberActivity.getPhoneAdapter(activity).isEmpty()) {
			if (PrivateSelectLiangNumberActivity.getCodeInput(activity).getText().toString().trim().isEmpty()) {
				PrivateSelectLiangNumberActivity.getDeleteIcon(activity).setVisibility(View.GONE);
				PrivateSelectLiangNumberActivity.getSearchButton(activity).setVisibility(View.GONE);
			} else {
				PrivateSelectLiangNumberActivity.getDeleteIcon(activity).setVisibility(View.VISIBLE);
				PrivateSelectLiangNumberActivity.getSearchButton(activity).setVisibility(View.VISIBLE);
				PrivateSelectLiangNumberActivity.accessClearAdapterIfNotEmpty(activity);
			}
		}
		PrivateSelectLiangNumberActivity.accessCheckSearchInput(activity);

		// The icon is hidden here and shown again below for non-blank text, so it ends visible for
		// any non-blank input.
		PrivateSelectLiangNumberActivity.getDeleteIcon(activity).setVisibility(View.GONE);
		PrivateSelectLiangNumberActivity.getPhoneAdapter(activity).setFiltering(false);
		PrivateSelectLiangNumberActivity.getPhoneLayout(activity).setVisibility(View.GONE);
		PrivateSelectLiangNumberActivity.accessSwitchDescAndTip(activity, true);
		if (!DateTextUtil.isEmpty(str)) {
			PrivateSelectLiangNumberActivity.getDeleteIcon(activity).setVisibility(View.VISIBLE);
		}
	}
}
