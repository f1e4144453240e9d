package app.shared.core.ui.others.advanced;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ws.cysano.im.ui.others.advancedversion.AdvanceDisguiseFragment;
import ws.cysano.im.ui.others.advancedversion.AdvanceStickerFragment;
import ws.cysano.im.ui.others.advancedversion.AdvanceVerFragement;
import ws.cysano.im.ui.others.advancedversion.AdvancedLockScrnFragment;
import ws.cysano.im.ui.others.advancedversion.AdvancedPrivateFragment;

/**
 * The pages of the premium features screen, by their number: 0 lock screen, 1 hidden icon,
 * 2 call filter, 3 voicemail, 4 vault, 5 password manager, 6 stickers. The page's number is
 * handed to it as the "Mode" argument.
 */
public class AdvancedFragmentFactory {

	/** The page, or null for a number outside 0 to 6. */
	public static Fragment newFragment(Context context, int type) {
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
}
