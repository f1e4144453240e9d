package ws.cysano.im.ui.others.vaultfirstguide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The six pages of the vault's first-run guide: page n is a VaultFgPageOneFragment with "Mode" n.
 */
public class VaultFirstGuideAdapter extends FragmentStatePagerAdapter {
	private static final int PAGE_COUNT = 6;

	public VaultFirstGuideAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment page = new VaultFgPageOneFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("Mode", position);
		page.setArguments(bundle);
		return page;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
