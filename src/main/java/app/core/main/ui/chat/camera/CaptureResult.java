package app.core.main.ui.chat.camera;

/**
 * A photo asked from the camera by the chat list: the file it is written to.
 */
public class CaptureResult {
	public String path;
}
