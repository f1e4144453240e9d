/*
 * Backs a country-code picker list. It shows either the full countryCodes list or, once
 * setFilteredCodes has run, the keys of a caller-supplied checked map; the filtering flag read by
 * getCount and getItem chooses which. toggleSelection keeps at most one selected entry by writing
 * true for it and false for the previous one into that same map, and the row holder reads the map
 * back to set each toggle. setFilteredCodes must run before toggleSelection, because checkedMap
 * stays null until then.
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

public class CountryCodeAdapter2 extends InflatingAdapter {
    public List<CodeBean> countryCodes = new ArrayList<>();
    public List<CodeBean> filteredCodes = new ArrayList<>();
    /**
     * Held by reference, so the selection flags written by toggleSelection land in the caller's
     * own map.
     */
    public LinkedHashMap<CodeBean, Boolean> checkedMap;
    public CodeBean selectedCode;
    public boolean filtering;

    public CountryCodeAdapter2(Context context) {
        super(context, R.layout.view_private_country_code_item);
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
        return new CountryCodeViewHolder(view);
    }

    /**
     * Only switches which list getCount and getItem read; it does not call notifyDataSetChanged,
     * so the caller has to refresh the list afterwards.
     */
    public void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }

    public boolean getFiltering() {
        return filtering;
    }

    public void setFilteredCodes(LinkedHashMap<CodeBean, Boolean> checkedMap) {
        this.checkedMap = checkedMap;
        this.filtering = true;
        filteredCodes.clear();
        // The LinkedHashMap's insertion order becomes the row order; the map's values are read
        // only later, by bind.
        filteredCodes.addAll(checkedMap.keySet());
        notifyDataSetChanged();
    }

    /**
     * Clicking the selected row again clears the selection, and clicking another row moves it.
     * Example: with A selected, clicking B writes A=false and B=true; clicking B again writes
     * B=false and leaves selectedCode null. Throws NullPointerException if no map has been set.
     */
    public void toggleSelection(int position) {
        if (selectedCode != null) {
            checkedMap.put(selectedCode, false);
        }
        if (selectedCode != null && selectedCode.equals(getItem(position))) {
            selectedCode = null;
        } else {
            selectedCode = getItem(position);
            checkedMap.put(selectedCode, true);
        }
        notifyDataSetChanged();
    }

    public CodeBean getSelectedCode() {
        return selectedCode;
    }

    private class CountryCodeViewHolder extends ViewHolder {

        public TextView codeText;
        public TextView phoneText;
        public RelativeLayout phoneLayout;
        public ToggleButton selectToggle;
        public ImageView nextIcon;

        public CountryCodeViewHolder(View view) {
            super(view);
            codeText = (TextView) view.findViewById(R.id.tv_code);
            phoneText = (TextView) view.findViewById(R.id.tv_phone);
            phoneLayout = (RelativeLayout) view.findViewById(R.id.rl_phone);
            selectToggle = (ToggleButton) view.findViewById(R.id.tb_select);
            nextIcon = (ImageView) view.findViewById(R.id.iv_next);
        }

        @Override
        public void bind(int position, View contentView, ViewGroup parent) {
            // Any exception while binding is logged and leaves the row as far as it got. This
            // includes an out-of-range position or a null checkedMap in filtering mode.
            try {
                CodeBean codeBean = getItem(position);

                contentView.setBackgroundResource(R.drawable.chat_listitem_background);

                if (getFiltering()) {
                    if (codeBean.numberItem) {
                        nextIcon.setVisibility(View.GONE);
                        // Short-format numbers keep the toggle's space but hide it; full numbers
                        // show it.
                        selectToggle.setVisibility(codeBean.useShortFormat() ? View.INVISIBLE : View.VISIBLE);
                    }
                    codeText.setVisibility(View.GONE);
                    phoneLayout.setVisibility(View.VISIBLE);
                    // For a code absent from the map, get would return null, and unboxing that
                    // null would throw; containsKey guards against this, so an absent code shows
                    // unchecked.
                    if (checkedMap.containsKey(codeBean) && checkedMap.get(codeBean)) {
                        selectToggle.setChecked(true);
                    } else {
                        selectToggle.setChecked(false);
                    }
                    // Even positions (0, 2, 4...) switch to list_item_background, while odd
                    // positions keep the chat_listitem_background set at the top of bind.
                    if (position % 2 == 0) {
                        contentView.setBackgroundResource(R.drawable.list_item_background);
                    }
                    phoneText.setText(codeBean.useShortFormat() ? codeBean.getShortNumber() : codeBean.getFullNumber());
                } else {
                    if (codeBean.numberItem) {
                        phoneLayout.setVisibility(View.VISIBLE);
                        nextIcon.setVisibility(View.VISIBLE);
                        selectToggle.setVisibility(View.GONE);
                        codeText.setVisibility(View.GONE);
                        phoneText.setText(codeBean.getTitle());
                    } else {
                        // Non-number rows show the format string filled with countryName, areaCode
                        // and countryCode, in that argument order.
                        codeText.setText(codeText.getContext().getString(R.string.private_code_format, codeBean.countryName, codeBean.areaCode, codeBean.countryCode));
                        codeText.setVisibility(View.VISIBLE);
                        phoneLayout.setVisibility(View.GONE);
                    }
                }

                // Applied after both branches, so a short-format code never shows a visible toggle
                // in either mode.
                if (codeBean.useShortFormat()) {
                    selectToggle.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                Logger.info("PrivateSelectCodeAdapter", e.toString());
            }
        }
    }
}
