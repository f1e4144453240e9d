package app.contacts.handler;

/**
 * The state of the automatic upload of the address book to find friends: stopped is set once a
 * registered account's upload has started, so the sign-up flow does not start it again.
 */
public final class ContactsUploadState {

	public static volatile boolean stopped;

	private ContactsUploadState() {
	}
}
