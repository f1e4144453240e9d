/*
 * Resolves a phone number to a display name on its own looper thread and reports back through
 * resultHandler. startLookup posts to a worker handler bound to this thread's looper, and
 * handleMessage runs resolveNumber there before sending message 37. After that message, getResult
 * returns the name or the formatted number.
 */
package app.briveto.lookup;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.contact.data.Contact;
import app.contact.data.SystemContactsAccess;
import app.telvivex.db.ContactStore;
import app.ui.country.PhoneNumbers;
import app.util.DateTextUtil;

public class NumberLookupThread extends HandlerThread implements Handler.Callback {
	public Context context;
	public String number;

	public Handler resultHandler;
	public Handler workHandler;

	public String result = "";

	public NumberLookupThread(String number, Handler resultHandler,
			Context context) {
		super("");
		this.number = number;
		this.context = context;
		this.resultHandler = resultHandler;
	}

	public String getResult() {
		return result;
	}

	public final void resolveNumber() {
		// Lookup order is the app's ContactStore first, then system contacts by the full number,
		// then system contacts by the number with its country code stripped.
		Contact contact = ContactStore.getContactByNumber(number, context);
		if (null == contact) {
			contact = SystemContactsAccess.getContactByPhoneNumber(context, number);
			if (null == contact) {
				contact = SystemContactsAccess.getContactByPhoneNumber(context,
						PhoneNumbers.stripCountryCode(number));
			}
			if (null != contact)
				result = contact.displayName;
		} else
			result = contact.getDisplayName(context);
		if (DateTextUtil.isEmpty(result)) {
			// No name found: notify the caller and fall back to the formatted number
			if (null != resultHandler)
				resultHandler.sendEmptyMessage(44);
			result = PhoneNumbers.formatNumber(number);
		}
	}

	public void startLookup() {
		// getLooper needs start() to have been called first; the worker handler is created on the
		// first call and reused afterwards.
		if (null == workHandler)
			workHandler = new Handler(getLooper(), this);
		workHandler.sendEmptyMessage(0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		resolveNumber();
		resultHandler.sendEmptyMessage(37);
		return true;
	}
}
