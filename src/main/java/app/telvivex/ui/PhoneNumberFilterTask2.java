/*
 * Filters a candidate number list for the select-number screen. It resets the activity's
 * pre-search map and list, then drops each number that already appears among the trial numbers in
 * the local table. It hands the remaining list to the activity's filter for the given page and
 * finally posts a refresh through the activity's handler. The list passed in is changed in place.
 */
package app.telvivex.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.telvivex.db.TelviVexTableOperation;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;

public class PhoneNumberFilterTask2 implements Runnable {
    public final PrivateSelectPhoneNumberActivity activity;
    public final List phoneNumbers;
    public final int pageIndex;

    public PhoneNumberFilterTask2(PrivateSelectPhoneNumberActivity activity, List phoneNumbers, int pageIndex) {
        this.activity = activity;
        this.phoneNumbers = phoneNumbers;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        PrivateSelectPhoneNumberActivity.setPreSearchPhoneMap(activity, new LinkedHashMap());

        PrivateSelectPhoneNumberActivity.setPreSearchLiangList(activity, new ArrayList());

        List<String> trialNumbers = TelviVexTableOperation.queryAllPhoneNumbersWithTrial();
        // Walks backwards so a removal does not shift indices still to be visited; each element
        // must be a CodeBean.
        for (int i = phoneNumbers.size() - 1; i >= 0; i--) {
            if (trialNumbers.contains(((CodeBean) phoneNumbers.get(i)).phoneNumber)) {
                phoneNumbers.remove(i);
            }
        }

        PrivateSelectPhoneNumberActivity.callFilterPreSearchList(activity, phoneNumbers,
                PrivateSelectPhoneNumberActivity.getPreSearchPhoneMap(activity),
                PrivateSelectPhoneNumberActivity.getPreSearchLiangPhoneList(activity),
                pageIndex, false);

        // With no handler, the filtering still happens but no refresh is posted.
        if (PrivateSelectPhoneNumberActivity.getHandler(activity) != null) {
            PrivateSelectPhoneNumberActivity.getHandler(activity).post(new SearchRefreshRunnable(this));
        }
    }
}
