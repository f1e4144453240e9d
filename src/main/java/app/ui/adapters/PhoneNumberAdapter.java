package app.ui.adapters;

import android.content.Context;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.contact.data.ContactPhone;

/**
 * The phone numbers of one contact to pick one from: each row shows the number and its kind
 * (mobile, home ...).
 */
public class PhoneNumberAdapter extends BaseAdapter {

	public final List<ContactPhone> numbers;
	public final Context context;

	public PhoneNumberAdapter(List<ContactPhone> numbers, Context context) {
		this.numbers = numbers;
		this.context = context;
	}

	@Override
	public int getCount() {
		return numbers.size();
	}

	@Override
	public Object getItem(int position) {
		return numbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		ContactPhone phone = numbers.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(phone.number);
		((TextView) view.findViewById(android.R.id.text2)).setText(
				ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), phone.type, null));
		return view;
	}
}
