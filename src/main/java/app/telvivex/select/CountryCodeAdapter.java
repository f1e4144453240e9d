/*
 * Lists the enabled countries with their flags. The country strings come from a resource array and
 * the icons from PrivateMultiCountryListActivity, and both are filtered by the same countryEnabled
 * flags. The two lists therefore keep the same order and length, so one row position picks the
 * matching name and flag. Both are built in the constructor and rebuilt on each loadCountries
 * call.
 */
package app.telvivex.select;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.dialog2.InflatingAdapter;
import ws.cysano.im.ui.telvivex.PrivateMultiCountryListActivity;
import ws.cysano.sentry.R;

public class CountryCodeAdapter extends InflatingAdapter {
    public ArrayList<String> data;
    public ArrayList<Drawable> countryFlags;
    public String[] countryStrings = null;

    public CountryCodeAdapter(Context context) {
        super(context, R.layout.view_multi_country_item);
        loadCountries();
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    /**
     * countryEnabled must have at least as many entries as both the string array and countryIcons,
     * because both loops index it by position.
     */
    public void loadCountries() {
        if (data == null) {
            data = new ArrayList<>();
        } else {
            // The existing list object is cleared and refilled instead of replaced, so any holder
            // of the data reference sees the new contents.
            data.clear();
        }
        String[] countries = context.getResources().getStringArray(R.array.private_multi_country_string);
        for (int i = 0; i < countries.length; i++) {
            boolean country = PrivateMultiCountryListActivity.countryEnabled[i];
            if (country) {
                data.add(countries[i]);
            }
        }

        // For example, with flags {true, false, true}, data and countryFlags both keep entries 0
        // and 2, now at positions 0 and 1.
        countryFlags = new ArrayList();
        int i = 0;
        for (int icon : PrivateMultiCountryListActivity.countryIcons) {
            boolean country = PrivateMultiCountryListActivity.countryEnabled[i++];
            if (country) {
                countryFlags.add(context.getResources().getDrawable(icon));
            }
        }
    }

    @Override
    public ViewHolder createHolder(View view) {
        return new CountryItemHolder(view);
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    private class CountryItemHolder extends ViewHolder {
        public TextView codeText;
        public ImageView flagView;

        public CountryItemHolder(View view) {
            super(view);

            codeText = (TextView) view.findViewById(R.id.tv_code);
            flagView = (ImageView) view.findViewById(R.id.private_select_country_usa_imageview);
        }

        @Override
        public void bind(int position, View convertView, ViewGroup parent) {
            codeText.setText(getItem(position));
            // The position indexes countryFlags directly and relies on the alignment built by
            // loadCountries.
            flagView.setImageDrawable(getCountryFlags().get(position));
        }
    }

    private ArrayList<Drawable> getCountryFlags() {
        return countryFlags;
    }
}
