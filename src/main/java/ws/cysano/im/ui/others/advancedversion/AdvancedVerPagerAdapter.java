/*
 * Pager adapter that asks AdvancedFragmentFactory for each page's fragment by position. The page
 * count comes from the static AdvancedVerSetActivity.pageCount, read on each call.
 */
package ws.cysano.im.ui.others.advancedversion;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import app.shared.core.ui.others.advanced.AdvancedFragmentFactory;

public class AdvancedVerPagerAdapter extends FragmentStatePagerAdapter {

    public Context context;
    public boolean vaultMode;

    public AdvancedVerPagerAdapter(Context ctx, FragmentManager fm, boolean isVaultMode) {
        super(fm);
        context = ctx;
        vaultMode = isVaultMode;
    }

    @Override
    public Fragment getItem(int position) {
    	// In vault mode the position is ignored and every page gets factory fragment 6.
    	if(vaultMode) {
    		return AdvancedFragmentFactory.newFragment(context, 6);
    	}
        // Positions 0 to 6 go to the factory unchanged; any other position returns null.
        switch (position) {
            case 0:
                return AdvancedFragmentFactory.newFragment(context,
                        position);
            case 1:
                return AdvancedFragmentFactory.newFragment(context,
                        position);
            case 2:
                return AdvancedFragmentFactory.newFragment(context,
                        position);
            case 3:
                return AdvancedFragmentFactory.newFragment(context,
                        position);
            case 4:
                return AdvancedFragmentFactory.newFragment(context,
                        position);
            case 5:
                return AdvancedFragmentFactory.newFragment(context,
                        position);
            case 6:
                return AdvancedFragmentFactory.newFragment(context,
                        position);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // The pager asks for positions 0 to pageCount-1, so outside vault mode a pageCount above 7
        // would reach the null branch of getItem.
        return AdvancedVerSetActivity.pageCount;
    }

}
