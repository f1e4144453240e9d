package client.app.main.ui.privatenumber.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import app.telvivex.select.PhoneNumberAdapter3;
import ws.cysano.im.telvivex.bean.PhoneBean;

/**
 * The numbers to choose one from: PhoneNumberAdapter3 under the name
 * PrivatePhoneNumberSelectToUseActivity uses.
 */
public class SelectPhoneAdapter extends PhoneNumberAdapter3 {

	public SelectPhoneAdapter(Context context) {
		super(context);
	}

	public void setPhones(ArrayList<PhoneBean> phones, String queryType) {
		updateData(phones, queryType);
	}

	/** The listener of each row; the tag under the row's id is its PhoneBean. */
	public void setItemClickListener(View.OnClickListener listener) {
		clickListener = listener;
		notifyDataSetChanged();
	}
}
