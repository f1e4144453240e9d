package lib.app.core.logic.media;

/**
 * A media file picked to send in a chat.
 */
public class MediaFileInfo {
	/** Sent as the original file rather than a compressed copy. */
	public boolean isOriginal;
}
