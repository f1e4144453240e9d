package app.purchase.braintree;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.DateTextUtil;

import ws.cysano.im.ui.purchase.BrainTreePurchaseActivity;

/**
 * Caps the postal code at 5 characters for US and 6 for CN; other countries get no limit.
 */
public class PostalCodeWatcher implements TextWatcher{

    public final BrainTreePurchaseActivity activity;

    public PostalCodeWatcher(BrainTreePurchaseActivity activity) {
        this.activity = activity;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Without a country code there is no rule to apply.
        if (activity.getCountry() == null || DateTextUtil.isEmpty(activity.getCountry().countryCode)) {
            return;
        }
        String str = s.toString();
        str = str.trim();

        if (activity.getCountry().countryCode.equals("US")) {
            if (str.length() > 5) {
                // The trimmed value is written back only when too long, so shorter input keeps its
                // spaces; the re-entrant call then finds it short enough and stops.
                activity.getPostalCodeEdit().setText(str.subSequence(0, 5));
                activity.getPostalCodeEdit().setSelection(5);
            }
        } else if (activity.getCountry().countryCode.equals("CN")) {
            if (str.length() > 6) {
                activity.getPostalCodeEdit().setText(str.subSequence(0, 6));
                activity.getPostalCodeEdit().setSelection(6);
            }
        }
    }
}
