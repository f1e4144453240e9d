/*
 * Applies the filtered search results to the select-number screen on the handler's thread. In
 * pre-search mode the beans go to the activity's pre-search filter and display. Otherwise each
 * bean gets the free-chance count and a capitalized city name, and is put into an ordered map for
 * the adapter. Afterwards the progress view gives way to the result list, and the area-code tip is
 * shown or hidden.
 */
package app.telvivex.ui;

import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.util.TelviVexUtils;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;

public class PhoneNumberSearchResultTask implements Runnable {

	public final PhoneNumberFilterTask task;
	public final LinkedHashMap results;
	public final ArrayList beans;
	public final int freeChance;

	public PhoneNumberSearchResultTask(PhoneNumberFilterTask task, LinkedHashMap results, ArrayList beans, int freeChance) {
		this.task = task;
		this.results = results;
		this.beans = beans;
		this.freeChance = freeChance;
	}

	@Override
	public void run() {
		// Becomes false when a result matches the searched area code, or when the pre-search
		// filter returns false; while it stays true, the tip is shown with that area code.
		boolean showTip = true;

		if (PrivateSelectPhoneNumberActivity.isPreSearchMode(task.receiver.activity)) {
			showTip = PrivateSelectPhoneNumberActivity.callFilterPreSearchList(task.receiver.activity, task.codeBeans, results, beans, freeChance, true);

			PrivateSelectPhoneNumberActivity.callShowPreSearchResults(task.receiver.activity, results, beans, true);
		} else {
			for (CodeBean code : (List<CodeBean>) task.codeBeans) {
				code.retryCount = freeChance;
				code.cityName = TelviVexUtils.capitalizeWords(code.cityName);
				// Once one bean's area code equals the activity's area code the tip is dropped,
				// and later beans never turn it back on.
				if (showTip)
					if (PrivateSelectPhoneNumberActivity.getAreaCode(task.receiver.activity) == code.areaCode)
						showTip = false;

				// Each bean maps to false, and the LinkedHashMap keeps the list's order for the
				// adapter.
				results.put(code, false);
			}

			PrivateSelectPhoneNumberActivity.getAdapter(task.receiver.activity).setFilteredCodes(results);
		}

		PrivateSelectPhoneNumberActivity.getProgressView(task.receiver.activity).setVisibility(View.GONE);
		PrivateSelectPhoneNumberActivity.getResultListView(task.receiver.activity).setVisibility(View.VISIBLE);
		PrivateSelectPhoneNumberActivity.getSearchHintView(task.receiver.activity).setVisibility(View.GONE);

		// With the tip shown, the list hint gets the area code; without it, the hint gets an empty
		// string and the tip view is hidden.
		if (showTip) {
			PrivateSelectPhoneNumberActivity.callShowTipState(task.receiver.activity, true, false, "" + PrivateSelectPhoneNumberActivity.getAreaCode(task.receiver.activity));

			PrivateSelectPhoneNumberActivity.callUpdateListHint(task.receiver.activity, false, results, true, "" + PrivateSelectPhoneNumberActivity.getAreaCode(task.receiver.activity));
		} else {
			PrivateSelectPhoneNumberActivity.getTipView(task.receiver.activity).setVisibility(View.GONE);

			PrivateSelectPhoneNumberActivity.callUpdateListHint(task.receiver.activity, true, results, false, "");
		}
	}
}
