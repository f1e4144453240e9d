/*
 * Click handler on the test ad screen. It reads the ad-list text field and parses it into a list
 * of integer ids. It then passes the list to NativeAdLibManager's addAdListTest and shows the
 * configured list in a toast.
 */
package app.ads.video;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.dt.nativeadlibary.config.NativeAdLibManager;

import ws.cysano.im.ad.TestAdActivity;

public class AdListTestClickListener implements View.OnClickListener {

    public final TestAdActivity activity;

    public AdListTestClickListener(TestAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String idStr = activity.adListInput.getText().toString();
        // Input must be comma-separated integers with no spaces, e.g. "3,5" gives [3, 5]; empty
        // input or " 5" only gets a format error toast.
        String[] ids = idStr.split(",");
        List<Integer> adIds = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            int adId;
            // One bad entry ends the whole click before the manager is called, so the list is
            // applied in full or not at all.
            try {
                adId = Integer.parseInt(ids[i]);
            } catch (NumberFormatException e) {
                Toast.makeText(activity, "广告链格式错误：" + idStr, Toast.LENGTH_SHORT).show();
                return;
            }
            adIds.add(adId);
        }
        NativeAdLibManager.getInstance().addAdListTest(adIds);
        Toast.makeText(activity, "配置广告链：" + adIds, Toast.LENGTH_SHORT).show();
    }
}
