/*
 * Drives the newer layout of the country-code picker. Rows come either from countryCodes, set by
 * setCountryCodes, or from the keys of a checked map passed to setFilteredCodes, and the filtering
 * flag chooses which list getCount and getItem read. selectItem marks one entry true in that
 * shared map and its predecessor false, and the row holder reads the map to set each toggle. Rows
 * also carry a city line and a divider placeholder that is hidden on the final row. reset empties
 * both lists and, when a map exists, the map and the selection too.
 */
package app.telvivex.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.ui.dialog2.InflatingAdapter;
import app.util.Logger;

import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.sentry.R;

public class NewCountryCodeAdapter extends InflatingAdapter {

    public Context context;
    /**
     * After setCountryCodes this is the caller's own list, so the clear() in reset also empties
     * that caller's list.
     */
    public List<CodeBean> countryCodes;
    public List<CodeBean> filteredCodes;
    public LinkedHashMap<CodeBean, Boolean> checkedMap;
    public CodeBean selectedCode;
    public boolean filtering;

    public NewCountryCodeAdapter(Context context) {
        super(context, R.layout.view_private_country_code_item_new);
        this.context = context;
        countryCodes = new ArrayList<>();
        filteredCodes = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return filtering ? filteredCodes.size() : countryCodes.size();
    }

    @Override
    public CodeBean getItem(int position) {
        return filtering ? filteredCodes.get(position) : countryCodes.get(position);
    }

    @Override
    public InflatingAdapter.ViewHolder createHolder(View view) {
        return new NewCountryCodeViewHolder(view);
    }

    /**
     * Stores the given list itself rather than a copy, and switches back to the unfiltered list
     * before refreshing.
     */
    public void setCountryCodes(List<CodeBean> countryCodes) {
        this.countryCodes = countryCodes;
        this.filtering = false;
        notifyDataSetChanged();
    }

    public void reset() {
        countryCodes.clear();
        filteredCodes.clear();
        // filtering and selectedCode are reset only when a map was set; before any
        // setFilteredCodes call, filtering keeps its current value.
        if (checkedMap != null) {
            checkedMap.clear();
            filtering = false;
            if (selectedCode != null) {
                selectedCode = null;
            }
        }
        notifyDataSetChanged();
    }

    public void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }

    public boolean getFiltering() {
        return filtering;
    }

    /**
     * Enters filtered mode; the row order follows the map's insertion order.
     */
    public void setFilteredCodes(LinkedHashMap<CodeBean, Boolean> checkedMap) {
        this.checkedMap = checkedMap;
        this.filtering = true;
        filteredCodes.clear();
        filteredCodes.addAll(checkedMap.keySet());
        notifyDataSetChanged();
    }

    /**
     * Picking the selected row again keeps it selected: the old entry is set false, then the same
     * entry is set true again. Needs the checkedMap from setFilteredCodes, otherwise put throws
     * NullPointerException.
     */
    public void selectItem(int position) {
        if (selectedCode != null) {
            checkedMap.put(selectedCode, false);
        }
        selectedCode = getItem(position);
        checkedMap.put(selectedCode, true);
        notifyDataSetChanged();
    }

    public CodeBean getSelectedCode() {
        return selectedCode;
    }

    private class NewCountryCodeViewHolder extends ViewHolder {

        public TextView codeText;
        public TextView phoneText;
        public RelativeLayout phoneLayout;
        public ToggleButton selectToggle;
        public ImageView nextIcon;
        public TextView cityName;
        public ImageView placeholderIcon;

        public NewCountryCodeViewHolder(View view) {
            super(view);
            codeText = (TextView) view.findViewById(R.id.tv_code);
            phoneText = (TextView) view.findViewById(R.id.tv_phone);
            phoneLayout = (RelativeLayout) view.findViewById(R.id.rl_phone);
            selectToggle = (ToggleButton) view.findViewById(R.id.tb_select);
            nextIcon = (ImageView) view.findViewById(R.id.iv_next);
            cityName = (TextView) view.findViewById(R.id.tv_city_name);
            placeholderIcon = (ImageView) view.findViewById(R.id.null_imageView);
        }

        @Override
        public void bind(int position, View contentView, ViewGroup parent) {
            // Exceptions while binding are logged under a fixed tag, and the row stays as far as
            // it got.
            try {
                CodeBean codeBean = getItem(position);

                contentView.setBackgroundResource(R.drawable.chat_listitem_background);

                if (getFiltering()) {
                    if (codeBean.numberItem) {
                        nextIcon.setVisibility(View.VISIBLE);
                        // Number rows show the arrow. The toggle takes no space for full numbers
                        // and keeps its space, hidden, for short ones.
                        selectToggle.setVisibility(codeBean.useShortFormat() ? View.INVISIBLE : View.GONE);
                    }
                    codeText.setVisibility(View.GONE);
                    phoneLayout.setVisibility(View.VISIBLE);
                    // A code missing from the map reads as unchecked; containsKey keeps a null
                    // from get out of the boolean test.
                    if (checkedMap.containsKey(codeBean) && checkedMap.get(codeBean)) {
                        selectToggle.setChecked(true);
                    } else {
                        selectToggle.setChecked(false);
                    }
                    phoneText.setText(codeBean.useShortFormat() ? codeBean.getShortNumber() : codeBean.getFullNumber());
                    // The city line appears only under full-format numbers. Its text is set
                    // unconditionally, so a reused row never keeps an earlier city.
                    if (!codeBean.useShortFormat()) {
                        cityName.setVisibility(View.VISIBLE);
                    } else {
                        cityName.setVisibility(View.GONE);
                    }
                    cityName.setText(codeBean.cityName);


                    // The placeholder is hidden only on the last row. With 5 filtered codes,
                    // position 4 hides it and positions 0 to 3 show it.
                    if ((getCount() - 1) == position) {
                        placeholderIcon.setVisibility(View.GONE);
                    } else {
                        placeholderIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Both unfiltered branches hide the city line, because a reused row from
                    // filtered mode may have shown it.
                    if (codeBean.numberItem) {
                        phoneLayout.setVisibility(View.VISIBLE);
                        nextIcon.setVisibility(View.VISIBLE);
                        selectToggle.setVisibility(View.GONE);
                        codeText.setVisibility(View.GONE);
                        cityName.setVisibility(View.GONE);
                        phoneText.setText(codeBean.getTitle());

                    } else {
                        codeText.setText(codeText.getContext().getString(R.string.private_code_format, codeBean.countryName, codeBean.areaCode, codeBean.countryCode));
                        codeText.setVisibility(View.VISIBLE);
                        phoneLayout.setVisibility(View.GONE);
                        cityName.setVisibility(View.GONE);
                    }
                }

                // Runs after both branches, so short-format codes never show a visible toggle.
                if (codeBean.useShortFormat()) {
                    selectToggle.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                Logger.info("PrivateSelectCodeAdapter", e.toString());
            }
        }
    }
}
