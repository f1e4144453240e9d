package client.app.main.ui.privatenumber.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import app.telvivex.select.PhoneNumberAdapter;
import ws.cysano.im.telvivex.bean.PhoneBean;

/**
 * The user's private numbers with their plans: PhoneNumberAdapter under the name
 * PrivatePhoneNumberManagerActivity uses.
 */
public class PhoneManagerAdapter extends PhoneNumberAdapter {

	public PhoneManagerAdapter(Context context) {
		super(context);
	}

	public void setPhones(List<PhoneBean> phones) {
		setPhoneBeans(phones);
	}

	/** The listener of each row and of its refill button; the tag under the view's id is its PhoneBean. */
	public void setItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
		notifyDataSetChanged();
	}
}
