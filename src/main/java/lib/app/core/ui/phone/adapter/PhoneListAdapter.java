package lib.app.core.ui.phone.adapter;

import android.content.Context;

import java.util.List;

import app.telvivex.select.PhoneNumberAdapter2;
import ws.cysano.im.telvivex.bean.PhoneBean;

/**
 * The private numbers a gift can refill: PhoneNumberAdapter2 under the name
 * GiftRefilledToOldPlanActivity uses.
 */
public class PhoneListAdapter extends PhoneNumberAdapter2 {

	public PhoneListAdapter(Context context) {
		super(context);
	}

	public void setData(List<PhoneBean> phones) {
		setPhones(phones);
	}
}
