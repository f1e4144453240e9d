/*
 * Runs off the main thread to drop, from the list of offered number beans, each one whose phone
 * number is already in the local table. It then posts a PhoneNumberSearchResultTask to the
 * activity's handler, which updates the screen. The list is edited in place, so the result task
 * reads the same, already filtered, list through this task.
 */
package app.telvivex.ui;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.telvivex.db.TelviVexTableOperation;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;

public class PhoneNumberFilterTask implements Runnable {

	public final PrivateSelectPhoneNumberReceiver receiver;
	public final Intent intent;
	public final List codeBeans;

	public PhoneNumberFilterTask(PrivateSelectPhoneNumberReceiver receiver, Intent intent, List codeBeans) {
		this.receiver = receiver;
		this.intent = intent;
		this.codeBeans = codeBeans;
	}

	@Override
	public void run() {
		LinkedHashMap results = new LinkedHashMap();
		ArrayList beans = new ArrayList();
		// A missing "freechance" extra counts as 0 free chances.
		int freeChance = this.intent.getIntExtra("freechance", 0);

		List<String> filterOutNumbersList = TelviVexTableOperation.queryAllPhoneNumbers();
		String number;
		CodeBean codeBean;
		// Walks from the end so that remove(i) never shifts an element that is still to be
		// checked; e.g. removing index 2 of 4 leaves indexes 0 and 1 where they were.
		for (int i = codeBeans.size() - 1; i >= 0; i--) {
			codeBean = (CodeBean) codeBeans.get(i);
			number = codeBean.phoneNumber;
			if (filterOutNumbersList.contains(number))
				codeBeans.remove(i);
		}
		// The result map and list start empty here, and the posted task fills them on the
		// handler's thread.
		PrivateSelectPhoneNumberActivity.getHandler(receiver.activity).post(new PhoneNumberSearchResultTask(this, results, beans, freeChance));
	}
}
