/*
 * Supplies the main screen's pages. The titles array sets the page count and each title, and
 * getItem maps positions 0 to 4 to fixed fragment types and any higher position to DemoFragment.
 * The base class caches what getItem returns, so getItem runs only for a position with no live
 * fragment.
 */
package ws.cysano.im.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ws.cysano.im.ui.call.CallHistoryManagerFragment;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;
import ws.cysano.im.ui.newfriends.FriendFragment;
import ws.cysano.im.ui.others.MoreFragment;
import ws.cysano.im.ui.vault.SafeboxFragment;
import ws.cysano.im.ui.view.BaseFragment;

public class MainPagerAdapter extends BaseNoStatePagerAdapter {

    /**
     * If this array has more than five entries, every page after index 4 is a DemoFragment.
     */
    public String[] titles;

    public MainPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);

        this.titles = titles;
    }

    /**
     * The cast throws ClassCastException if the primary page is not a BaseFragment; a null primary
     * passes through as null.
     */
    public BaseFragment getPrimaryBaseFragment(int widthPix, int heightPix) {
        return (BaseFragment) getPrimaryFragment(widthPix, heightPix);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        switch (position) {
            case 0:
                fragment =  ChatFragment.newInstance();
                break;
            case 1:
                fragment =  CallHistoryManagerFragment.newInstance();
                break;
            case 2:
                fragment =  FriendFragment.newInstance();
                break;
            case 3:
                fragment =  SafeboxFragment.newInstance();
                break;
            case 4:
                fragment =  MoreFragment.newInstance();
                break;
            default:
                fragment =  DemoFragment.newInstance();
        }

        return fragment;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position must be within titles, otherwise ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
