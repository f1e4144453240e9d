/*
 * Keeps one fragment per pager position and adds or removes them through one FragmentTransaction
 * shared across a pager update pass. instantiateItem and destroyItem open that transaction lazily
 * and only queue work on it; finishUpdate commits it and runs it at once. setPrimaryItem moves the
 * menu and user-visible hint to the selected fragment. No page state is kept: saveState returns
 * null and restoreState does nothing, so a destroyed position gets a new fragment from getItem.
 */
package ws.cysano.im.ui.main;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BaseNoStatePagerAdapter extends PagerAdapter {

    public final FragmentManager fragmentManager;
    /**
     * Null between update passes; it is created by the first add or remove and cleared after the
     * commit in finishUpdate.
     */
    public FragmentTransaction currentTransaction = null;
    /**
     * Indexed by pager position; a null entry marks a position not yet created or already
     * destroyed. Entries are only appended or set to null, so the list never shrinks.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Only this fragment has its menu and user-visible hint switched on.
     */
    public Fragment primaryFragment = null;

    public BaseNoStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    /**
     * The screen sizes are not used here; the result is null until the pager has chosen a primary
     * item.
     */
    public Fragment getPrimaryFragment(int screenWidthPix, int screenHeightPix) {
        return primaryFragment;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (currentTransaction == null) {

            currentTransaction = fragmentManager.beginTransaction();
        }

        // Clearing the slot makes the next instantiateItem for this position call getItem for a
        // new fragment instead of returning the removed one.
        fragments.set(position, null);
        currentTransaction.remove(fragment);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss lets the commit go through even after the host has saved its
            // state, where a plain commit would throw.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;

            // Runs the commit synchronously, so added fragments have their views before the pager
            // matches them in isViewFromObject.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (fragments.size() > position) {
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);
        // Pads with nulls so that set(position) is in range; for example, size 1 and position 3
        // appends three nulls to reach size 4.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // New pages start hidden; setPrimaryItem turns these on for the selected page only.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        currentTransaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Passing the current primary again does nothing; passing null hides the old primary and
        // leaves none.
        if (fragment != primaryFragment) {

            if (primaryFragment != null) {
                primaryFragment.setMenuVisibility(false);
                primaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primaryFragment = fragment;
        }
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

}
