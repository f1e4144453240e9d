package app.core.base.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.geo.GeoPoint;
import app.net.task.UsageStats;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.sentry.R;

/**
 * The successful logins: the face photo taken at login (a tap on it goes to the screen's click
 * listener with the photo's path as tag), the time, whether the decoy password was used, and
 * where.
 */
public class LoginSuccessAdapter extends BaseAdapter {
	public ArrayList<UsageStats> records;
	public final Context context;
	public final View.OnClickListener photoClickListener;
	public final String countryCode;
	public final KexinApp app;

	public LoginSuccessAdapter(ArrayList<UsageStats> records, Context context, View.OnClickListener photoClickListener,
			String countryCode, KexinApp app) {
		this.records = records == null ? new ArrayList<UsageStats>() : records;
		this.context = context;
		this.photoClickListener = photoClickListener;
		this.countryCode = countryCode;
		this.app = app;
	}

	public void setData(ArrayList<UsageStats> records) {
		this.records = records == null ? new ArrayList<UsageStats>() : records;
		notifyDataSetChanged();
	}

	/** Shows the list again (the records changed in place). */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public UsageStats getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.login_success_list_item, parent, false);
		}
		UsageStats record = getItem(position);
		showFace((ImageView) convertView.findViewById(R.id.login_success_list_item_head_imageview),
				record.userName, photoClickListener);
		((TextView) convertView.findViewById(R.id.login_success_list_item_time_textview)).setText(record.deviceToken);
		TextView detail = (TextView) convertView.findViewById(R.id.login_success_list_item_detail_textview);
		if (record.loginCount == 0) {
			detail.setText(R.string.Key_6449_decoy_password_premium);
			detail.setVisibility(View.VISIBLE);
		} else {
			detail.setVisibility(View.GONE);
		}
		showLocation((TextView) convertView.findViewById(R.id.login_success_list_item_location_textview), record.location);
		return convertView;
	}

	/** The login photo, small, tagged with its path for the click listener; the no-photo mark if none. */
	public static void showFace(ImageView view, String path, View.OnClickListener listener) {
		Bitmap face = null;
		if (path != null && path.length() > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			face = BitmapFactory.decodeFile(path, options);
		}
		if (face != null) {
			view.setImageBitmap(face);
			view.setTag(path);
			view.setOnClickListener(listener);
		} else {
			view.setImageResource(R.drawable.nophoto);
			view.setOnClickListener(null);
		}
	}

	/** The place as latitude and longitude; hidden for a record without one (0, 0). */
	public static void showLocation(TextView view, GeoPoint location) {
		if (location == null || (location.getLatitude() == 0 && location.getLongitude() == 0)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(String.format(Locale.US, "%.4f, %.4f", location.getLatitude(), location.getLongitude()));
		}
	}
}
