package app.cloud.transfer.callback;

import java.util.ArrayList;

import ws.cysano.im.model.messages.ChatGroup;

/**
 * The steps of the message sync that the cloud message upload takes part in.
 */
public interface UploadCallback {

	/** The chat groups were synced; true when the caller has to sync them again. */
	boolean checkGroups(ArrayList<ChatGroup> groups);

	/** Drops what an unfinished sync left for upload; true when the caller has to clean up more. */
	boolean cleanUploadData();
}
