/*
 * Caps the postal code field at five characters when the selected country code is "US" and at six
 * when it is "CN", and leaves other countries unchecked. Only afterTextChanged does any work.
 */
package app.purchase.braintree;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.DateTextUtil;

import ws.cysano.im.ui.purchase.BrainTreePurchaseActivity;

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
        // With no country, or a country without a code, nothing is capped.
        if (BrainTreePurchaseActivity.getCountry(activity) == null || DateTextUtil.isEmpty(BrainTreePurchaseActivity.getCountry(activity).domainName)) {
            return;
        }
        String str = s.toString();
        str = str.trim();

        // The limit applies to the trimmed text: "  123456" is cut to "12345", while a value that
        // fits after trimming is left as typed, spaces included.
        if (BrainTreePurchaseActivity.getCountry(activity).domainName.equals("US")) {
            if (str.length() > 5) {
                // setText calls this watcher again, but the shorter text then passes the length
                // check without change.
                BrainTreePurchaseActivity.getPostalCodeEdit(activity).setText(str.subSequence(0, 5));
                BrainTreePurchaseActivity.getPostalCodeEdit(activity).setSelection(5);
            }
        } else if (BrainTreePurchaseActivity.getCountry(activity).domainName.equals("CN")) {
            if (str.length() > 6) {
                BrainTreePurchaseActivity.getPostalCodeEdit(activity).setText(str.subSequence(0, 6));
                BrainTreePurchaseActivity.getPostalCodeEdit(activity).setSelection(6);
            }
        }
    }
}
