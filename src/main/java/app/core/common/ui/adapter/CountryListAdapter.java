package app.core.common.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.countrycode.Country;
import ws.cysano.sentry.R;

/**
 * The countries to pick from, by name (with the local name beside it when it differs); the chosen
 * one carries a checked radio mark and is kept in selectedCountry.
 */
public class CountryListAdapter extends BaseAdapter {
	/** The countries shown: all of them, or the search result the screen puts here. */
	public List<Country> countries;
	public Country selectedCountry;
	public final Context context;

	public CountryListAdapter(List<Country> countries, String localeCountry, Context context) {
		this.countries = countries;
		this.context = context;
	}

	/** Marks the country at this position as chosen; the row's view may be null (not laid out). */
	public void setSelected(int position, View view) {
		if (countries == null || position < 0 || position >= countries.size()) {
			return;
		}
		selectedCountry = countries.get(position);
		if (view != null) {
			((ImageView) view.findViewById(R.id.radio_list_item_check)).setImageResource(R.drawable.icon_radio_s);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return countries == null ? 0 : countries.size();
	}

	@Override
	public Country getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.radio_list_item, parent, false);
		}
		Country country = getItem(position);
		String name = country.englishName;
		if (country.chineseName != null && country.chineseName.length() > 0 && !country.chineseName.equals(name)) {
			name = name + " (" + country.chineseName + ")";
		}
		((TextView) convertView.findViewById(R.id.radio_list_item_name)).setText(name);
		((ImageView) convertView.findViewById(R.id.radio_list_item_check)).setImageResource(
				country == selectedCountry ? R.drawable.icon_radio_s : R.drawable.icon_radio);
		return convertView;
	}
}
