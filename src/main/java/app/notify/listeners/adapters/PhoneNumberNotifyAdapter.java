/*
 * Shows a list of PhoneBean entries, one row per number, built from the
 * view_private_phone_number_notify_set layout. setPhoneNumbers copies the given list into the
 * adapter's own list and requests a refresh, and getCount and getItem read that copy. Each row
 * holder finds its name, number and icon views once, then fills them from the bean at its position
 * on each bind.
 */
package app.notify.listeners.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog2.InflatingAdapter;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.sentry.R;

public class PhoneNumberNotifyAdapter extends InflatingAdapter{

	public Context context2;
	/**
	 * This is the adapter's own backing list. setPhoneNumbers replaces its contents, so later
	 * changes to the caller's list are not seen until it is called again.
	 */
	public List<PhoneBean> phoneNumbers = new ArrayList<PhoneBean>();

	private class PhoneNumberViewHolder extends InflatingAdapter.ViewHolder{
		public TextView nameView;
		public TextView phoneView;
		public ImageView typeIcon;

		public PhoneNumberViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.tv_name);
			phoneView = (TextView) itemView.findViewById(R.id.tv_phone);
			typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);
		}

		@Override
		public void bind(int position, View itemView, ViewGroup parent) {
			PhoneBean phoneBean = getItem(position);
			nameView.setText(phoneBean.displayName);
			phoneView.setText(phoneBean.getFormattedNumber());
			nameView.setTextColor(Color.BLACK);
			// Text colour and the number's compound drawables are set on every bind, so nothing
			// from the row's earlier contents stays.
			phoneView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			// Only sortOrder 0 sets the icon; for other values typeIcon keeps whatever image it
			// already had.
			switch (phoneBean.sortOrder) {
				case 0:
					if (phoneBean.suspendFlag) {// 挂起
						if (phoneBean.primaryFlag)
							typeIcon.setImageResource(R.drawable.icon_main_suspend);
						else
							typeIcon.setImageResource(R.drawable.icon_pause_small);
					} else {
						// Inside case 0 the sortOrder test is false, so an expireTime of 0 or less
						// alone picks the expired icon. primaryFlag then chooses between the main
						// and the list variant.
						if (phoneBean.sortOrder == 4 || phoneBean.expireTime <= 0)
							typeIcon.setImageResource(phoneBean.primaryFlag?R.drawable.icon_main_expired:R.drawable.icon_not_valid);
						else
							typeIcon.setImageResource(phoneBean.primaryFlag?R.drawable.icon_main:R.drawable.icon_list_num);
					}
					break;
			}
		}
	}

	public PhoneNumberNotifyAdapter(Context context) {
		super(context, R.layout.view_private_phone_number_notify_set);
		this.context2 = context;
	}

	public void setPhoneNumbers(List<PhoneBean> phoneNumbers) {
		this.phoneNumbers.clear();
		this.phoneNumbers.addAll(phoneNumbers);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return phoneNumbers.size();
	}

	@Override
	public PhoneBean getItem(int pos) {
		return phoneNumbers.get(pos);
	}

	@Override
	public InflatingAdapter.ViewHolder createHolder(View itemView) {
		return new PhoneNumberViewHolder(itemView);
	}
}
