package app.core.main.config;

/**
 * State of the camera app the chat list starts: cleared when it is launched, set again when its
 * result comes back.
 */
public class CameraFlags {
	public static boolean cameraReturned = true;
}
