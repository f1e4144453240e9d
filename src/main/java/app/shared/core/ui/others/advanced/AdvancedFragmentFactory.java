package app.shared.core.ui.others.advanced;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.util.AppInstalledUtil;

import ws.cysano.im.ui.others.advancedversion.AdvanceDisguiseFragment;
import ws.cysano.im.ui.others.advancedversion.AdvanceStickerFragment;
import ws.cysano.im.ui.others.advancedversion.AdvanceVerFragement;
import ws.cysano.im.ui.others.advancedversion.AdvancedLockScrnFragment;
import ws.cysano.im.ui.others.advancedversion.AdvancedPrivateFragment;
import ws.cysano.im.ui.others.advancedversion.AdvancedVerSetActivity;

/**
 * The pages of the premium features screen. The pager's position is turned into the feature's
 * number as AdvancedVerSetActivity.onPageSelected numbers the pages for its page count (0 lock
 * screen, 1 hidden icon, 2 call filter, 3 voicemail, 4 vault, 5 password manager, 6 stickers), so
 * each page shows the feature its title names. The feature's number is handed to the page as the
 * "Mode" argument.
 */
public class AdvancedFragmentFactory {

	/** The page at the pager's position, or null for a feature number outside 0 to 6. */
	public static Fragment newFragment(Context context, int position) {
		int type = featureAt(context, position);
		Fragment fragment;
		switch (type) {
			case 0:
				fragment = new AdvancedLockScrnFragment();
				break;
			case 1:
				fragment = new AdvanceDisguiseFragment();
				break;
			case 2:
			case 3:
				fragment = new AdvancedPrivateFragment();
				break;
			case 4:
			case 5:
				fragment = new AdvanceVerFragement();
				break;
			case 6:
				fragment = new AdvanceStickerFragment();
				break;
			default:
				return null;
		}
		Bundle args = new Bundle();
		args.putInt("Mode", type);
		fragment.setArguments(args);
		return fragment;
	}

	/** The feature's number for the pager's position, as onPageSelected maps it for titles. */
	static int featureAt(Context context, int position) {
		switch (AdvancedVerSetActivity.pageCount) {
			case 3:
				return position <= 0 ? position : position + 3;
			case 4:
				if (AppInstalledUtil.isVaultPackage(context)) {
					return position > 1 ? position + 2 : position;
				}
				return position <= 0 ? position : position + 3;
			case 6:
				return position <= 0 ? position : position + 1;
			default:
				return position;
		}
	}
}
