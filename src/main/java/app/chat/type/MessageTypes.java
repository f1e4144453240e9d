package app.chat.type;

/**
 * Message types shown as centered notices rather than bubbles: the read-alert notices 190 and
 * 191 and the system notices 1100 to 1199.
 */
public class MessageTypes {

	public static boolean isSystemType(int type) {
		return type == 190 || type == 191 || (type >= 1100 && type < 1200);
	}

	public static boolean isExtendedType(int type) {
		return isSystemType(type);
	}
}
