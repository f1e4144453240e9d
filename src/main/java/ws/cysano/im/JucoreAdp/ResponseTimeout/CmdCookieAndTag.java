package ws.cysano.im.JucoreAdp.ResponseTimeout;

/**
 * Hands out the cookie and tag a request is sent with, each one larger than the last, so that a
 * response can be matched to its request. Tags start above the fixed operation codes (991 to 998)
 * some callers send with.
 */
public class CmdCookieAndTag {
	private static int cookie = 0;
	private static int tag = 1000;

	public static synchronized int getIncCmdCookie() {
		return ++cookie;
	}

	public static synchronized int getIncCmdTag() {
		return ++tag;
	}
}
