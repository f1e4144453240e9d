package app.kit.core.engine.upload;

/**
 * Listens to the uploads of the open chat; the chat screen only hands it to ChatSessionManager or
 * clears it there.
 */
public interface UploadListener {
}
