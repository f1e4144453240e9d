package app.common.base.ui.shared.network;

import app.chat.emoticon.NetworkErrorHelper;

/**
 * The network check before an action that needs one (NetworkErrorHelper.checkNetwork), under the
 * name the friend screens use.
 */
public class NetworkChecker extends NetworkErrorHelper {
}
