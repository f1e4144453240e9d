/*
 * Trims the postal code and cuts it to five characters for country code "US" or six for "CN",
 * placing the cursor at the end; other codes get no limit.
 */
package app.purchase.vault;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.DateTextUtil;

import ws.cysano.im.ui.purchase.vault.VaultBrainTreePurchaseActivity;

public class VaultPostalCodeWatcher implements TextWatcher {

    public final VaultBrainTreePurchaseActivity activity;

    public VaultPostalCodeWatcher(VaultBrainTreePurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Returns without applying a limit when no country or no country code is set.
        if (activity.getCountry() == null || DateTextUtil.isEmpty(activity.getCountry().domainName)) {
            return;
        }
        String str = s.toString();
        //去除字符串首尾的空格
        str = str.trim();
        // Only the trimmed length is checked, so a five-character code with surrounding spaces is
        // left untouched.
        if (activity.getCountry().domainName.equals("US")) {
            if (str.length() > 5) {
                // The rewritten text re-enters this method but is now within the limit, so it is
                // not cut again.
                activity.getPostalCodeEdit().setText(str.subSequence(0, 5));
                activity.getPostalCodeEdit().setSelection(5);
            }
        } else if (activity.getCountry().domainName.equals("CN")) {
            if (str.length() > 6) {
                activity.getPostalCodeEdit().setText(str.subSequence(0, 6));
                activity.getPostalCodeEdit().setSelection(6);
            }
        }
    }
}
