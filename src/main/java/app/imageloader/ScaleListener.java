package app.imageloader;

import android.view.ScaleGestureDetector;

/**
 * Passes each pinch step of a TouchHandler's detector on to its DragListener.
 */
public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	public final TouchHandler handler;

	public ScaleListener(TouchHandler handler) {
		this.handler = handler;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		handler.listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		return true;
	}
}
