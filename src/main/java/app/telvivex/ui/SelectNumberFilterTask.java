/*
 * Runnable that removes from a received number list every number that already has a trial record.
 * It then posts an update task to the select-number activity's handler with the free-chance count
 * and an empty map for that task to fill.
 */
package app.telvivex.ui;

import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.List;

import app.telvivex.db.TelviVexTableOperation;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.ui.telvivex.PrivateMultiCountrySelectNumberActivity;

public class SelectNumberFilterTask implements Runnable {
    public final TelviVexReceiver owner;
    public final Intent intent;
    /**
     * List of CodeBean entries, changed in place; the update task later reads this same list.
     */
    public final List list;

    public SelectNumberFilterTask(TelviVexReceiver telviVexReceiver, Intent intent, List list) {
        this.owner = telviVexReceiver;
        this.intent = intent;
        this.list = list;
    }

    @Override
    public void run() {
        final LinkedHashMap map = new LinkedHashMap();
        // Defaults to 0 when the extra is absent.
        final int free = intent.getIntExtra("freechance", 0);

        final List<String> trialPhones = TelviVexTableOperation.queryAllPhoneNumbersWithTrial();
        // Walking backward means removing index i never shifts entries still to be checked;
        // removing index 3 of 5 leaves indexes 0 to 2 in place.
        for (int i = list.size() - 1; i >= 0; i--) {
            final String number = ((CodeBean) list.get(i)).phoneNumber;
            if (trialPhones.contains(number)) {
                list.remove(i);
            }
        }
        PrivateMultiCountrySelectNumberActivity.getHandler(owner.activity).post(new SelectNumberUpdateTask(this, free, map));
    }
}
