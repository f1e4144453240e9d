package app.core.main.logic.guide;

import app.core.account.AccountConstants;

/**
 * The keys of the first-use guide of the chat list: the setting that records it was shown and the
 * broadcast that updates the guide page (the same values as AccountConstants').
 */
public class GuideKeys {
	public static final String KEY_CHAT_LIST_SHOWN = AccountConstants.guideShownKey;
	public static final String ACTION_GUIDE_UPDATE = AccountConstants.guidePageAction;
}
