/*
 * Supplies the four guide pages through a state-saving pager adapter. Each page is a new
 * FgPageOneFragment whose "Mode" argument is its position, 0 to 3.
 */
package ws.cysano.im.ui.others.firstguide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class FirstGuideAdapter extends FragmentStatePagerAdapter {

	public FirstGuideAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment selectedPage = null;
		switch (position) {
			case 0:
			case 1:
			case 2:
			case 3:
				Bundle bundle = new Bundle();
				selectedPage = new FgPageOneFragment();
				bundle.putInt("Mode", position);
				selectedPage.setArguments(bundle);

			// Positions 0 to 3 fall through to this return with their new fragment; any other
			// position returns null.
			default:
				return selectedPage;
		}
	}

	@Override
	public int getCount() {
		return 4;
	}
}
