package ws.cysano.im.ui.others.advancedversion;

import ws.cysano.im.ui.others.vault.VaultAdvancedVersionActivity;

/**
 * The premium features screen with its purchase entry: the same screen as the vault app's
 * VaultAdvancedVersionActivity, opened by the messenger's upgrade buttons.
 */
public class AdvancedVersionActivity extends VaultAdvancedVersionActivity {
	/**
	 * The "from" a card payment of the premium features carries (BrainTreePurchaseActivity): the
	 * tag payWithCreditCard puts.
	 */
	public static String s = TAG;
}
