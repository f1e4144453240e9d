package ws.cysano.im.ui.albums.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import app.imageloader.GestureListener;

/**
 * Gives an ImageView pinch zoom (1x to 3x), double-tap zoom and dragging of the zoomed picture;
 * taps and long presses go to the click listeners (GestureListener). The picture starts fitted
 * and centred in the view.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener,
		GestureDetector.OnDoubleTapListener {
	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;

	public WeakReference<ImageView> imageViewReference;
	public GestureDetector gestureDetector;
	public ScaleGestureDetector scaleDetector;
	public View.OnClickListener onClickListener;
	public View.OnLongClickListener onLongClickListener;
	public final Matrix baseMatrix = new Matrix();
	public final Matrix suppMatrix = new Matrix();
	public final Matrix drawMatrix = new Matrix();
	public final float[] matrixValues = new float[9];
	public float lastX;
	public float lastY;

	public PhotoViewAttacher(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureListener(this, imageView));
		gestureDetector.setOnDoubleTapListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), this);
	}

	public static View.OnClickListener getOnClickListener(PhotoViewAttacher attacher) {
		return attacher.onClickListener;
	}

	public static View.OnLongClickListener getOnLongClickListener(PhotoViewAttacher attacher) {
		return attacher.onLongClickListener;
	}

	public static WeakReference<ImageView> getImageViewReference(PhotoViewAttacher attacher) {
		return attacher.imageViewReference;
	}

	/** Fits the current picture to the view again and drops any zoom. */
	public void update() {
		ImageView imageView = imageViewReference.get();
		suppMatrix.reset();
		baseMatrix.reset();
		if (imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
				&& viewWidth > 0 && viewHeight > 0) {
			RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			RectF target = new RectF(0, 0, viewWidth, viewHeight);
			baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/** Lets go of the view and the listeners. */
	public void cleanup() {
		ImageView imageView = imageViewReference.get();
		if (imageView != null) {
			imageView.setOnTouchListener(null);
		}
		imageViewReference.clear();
		onClickListener = null;
		onLongClickListener = null;
	}

	public float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	private void apply() {
		ImageView imageView = imageViewReference.get();
		if (imageView == null) {
			return;
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	/** Keeps the picture over the view: centred where it is smaller, edge to edge where larger. */
	private void checkBounds() {
		ImageView imageView = imageViewReference.get();
		if (imageView == null || imageView.getDrawable() == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		Matrix matrix = new Matrix(baseMatrix);
		matrix.postConcat(suppMatrix);
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		float viewWidth = imageView.getWidth();
		float viewHeight = imageView.getHeight();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= viewWidth) {
			dx = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
		}
		if (rect.height() <= viewHeight) {
			dy = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		suppMatrix.postTranslate(dx, dy);
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		float factor = scale / getScale();
		suppMatrix.postScale(factor, factor, focusX, focusY);
		checkBounds();
		apply();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		ViewParent parent = v.getParent();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			if (parent != null) {
				// A zoomed picture takes the drag; at 1x the pager may turn the page.
				parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE + 0.01f);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && ev.getPointerCount() == 1 && getScale() > MIN_SCALE + 0.01f) {
				suppMatrix.postTranslate(ev.getX() - lastX, ev.getY() - lastY);
				checkBounds();
				apply();
			}
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int index = ev.getActionIndex() == 0 ? 1 : 0;
			lastX = ev.getX(index);
			lastY = ev.getY(index);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scale = getScale() * detector.getScaleFactor();
		zoomTo(Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale)), detector.getFocusX(), detector.getFocusY());
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		ImageView imageView = imageViewReference.get();
		if (imageView != null && imageView.getParent() != null) {
			imageView.getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		zoomTo(getScale() > MIN_SCALE + 0.01f ? MIN_SCALE : MID_SCALE, e.getX(), e.getY());
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
}
