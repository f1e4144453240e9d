/*
 * After each edit, stores the trimmed query in the activity, shows the cancel button only for a
 * non-empty query, and runs the activity's search. It then sets the alphabet bar: hidden while a
 * query is typed or when there are no contacts. It is shown for an empty query only if
 * `READ_CONTACTS` is not denied.
 */
package app.contacts.listener;

import android.Manifest;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.perm.PermissionHelper;
import app.util.DateTextUtil;

import ws.cysano.im.ui.contacts.private_number.DialChooseContactActivity;

public class DialChooseSearchWatcher implements TextWatcher {

    public final DialChooseContactActivity activity;

    public DialChooseSearchWatcher(DialChooseContactActivity activity) {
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
        // show or hide the search clear button
        DialChooseContactActivity.setQuery(activity, s.toString().trim());

        if (DateTextUtil.isEmpty(DialChooseContactActivity.getQuery(activity))) {
            activity.searchHolder.cancelBtn.setVisibility(View.GONE);
        } else {
            activity.searchHolder.cancelBtn.setVisibility(View.VISIBLE);
        }

        // 过滤通讯录列表
        DialChooseContactActivity.search(activity,
                DialChooseContactActivity.getQuery(activity));

        // 处理QuickAlphabeticBar
        if (!DateTextUtil.isEmpty(DialChooseContactActivity.getQuery(activity))) {
            DialChooseContactActivity.getQuickAlphabeticBar(activity).setVisibility(View.GONE);
        } else {
            // The contact count is read after `search` has run.
            if (DialChooseContactActivity.getContactCount(activity) == 0) {
                DialChooseContactActivity.getQuickAlphabeticBar(activity).setVisibility(View.GONE);
            } else {
                // If the permission is denied, the bar keeps whatever visibility it already had.
                if (PermissionHelper.isPermissionDenied(activity, Manifest.permission.READ_CONTACTS)) {

                } else {
                    DialChooseContactActivity.getQuickAlphabeticBar(activity).setVisibility(View.VISIBLE);
                }
            }
        }

    }
}
