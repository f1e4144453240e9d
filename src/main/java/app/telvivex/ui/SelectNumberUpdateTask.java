/*
 * Runnable run on the activity's handler that stamps each remaining number with the free-chance
 * count and passes them to the adapter as an ordered map.
 */
package app.telvivex.ui;

import java.util.LinkedHashMap;
import java.util.List;

import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.ui.telvivex.PrivateMultiCountrySelectNumberActivity;

public class SelectNumberUpdateTask implements Runnable {
    public final SelectNumberFilterTask outer;
    public final int free;
    public final LinkedHashMap map;

    public SelectNumberUpdateTask(SelectNumberFilterTask selectNumberFilterTask, int free, LinkedHashMap map) {
        this.outer = selectNumberFilterTask;
        this.free = free;
        this.map = map;
    }

    @Override
    public void run() {
        // Each entry maps to false, and LinkedHashMap keeps the filtered list's order for the
        // adapter.
        for (final CodeBean cb : (List<CodeBean>) outer.list) {
            cb.retryCount = free;
            map.put(cb, false);
        }
        PrivateMultiCountrySelectNumberActivity.getAdapter(outer.owner.activity).setFilteredCodes(map);
    }
}
