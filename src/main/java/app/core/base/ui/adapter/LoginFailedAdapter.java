package app.core.base.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.net.task.LocationInfo;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.sentry.R;

/**
 * The failed logins: the intruder's face photo (a tap on it goes to the screen's click listener
 * with the photo's path as tag), the time, the password that was tried, and where.
 */
public class LoginFailedAdapter extends BaseAdapter {
	public ArrayList<LocationInfo> failedLogins;
	public final Context context;
	public final View.OnClickListener photoClickListener;
	public final String countryCode;
	public final KexinApp app;

	public LoginFailedAdapter(ArrayList<LocationInfo> failedLogins, Context context, View.OnClickListener photoClickListener,
			String countryCode, KexinApp app) {
		this.failedLogins = failedLogins == null ? new ArrayList<LocationInfo>() : failedLogins;
		this.context = context;
		this.photoClickListener = photoClickListener;
		this.countryCode = countryCode;
		this.app = app;
	}

	/** The records were cleared (LoginFailedCleanThread deleted their photos): the list empties. */
	public void notifyDataChanged() {
		failedLogins.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return failedLogins.size();
	}

	@Override
	public LocationInfo getItem(int position) {
		return failedLogins.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.login_failed_list_item, parent, false);
		}
		LocationInfo record = getItem(position);
		LoginSuccessAdapter.showFace((ImageView) convertView.findViewById(R.id.login_failed_list_item_head_imageview),
				record.country, photoClickListener);
		((TextView) convertView.findViewById(R.id.login_failed_list_item_time_textview)).setText(record.city);
		((TextView) convertView.findViewById(R.id.login_failed_list_item_detail_textview)).setText(record.address);
		LoginSuccessAdapter.showLocation((TextView) convertView.findViewById(R.id.login_failed_list_item_location_textview),
				record.point);
		return convertView;
	}
}
