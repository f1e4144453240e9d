package ws.cysano.im.ui.albums.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed and dragged (PhotoViewAttacher). Click and long-click
 * listeners get taps and long presses on the picture.
 */
public class PhotoView extends ImageView {
	public PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		super(context);
		attacher = new PhotoViewAttacher(this);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		attacher.onClickListener = listener;
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		attacher.onLongClickListener = listener;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		reset();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	/** Shows the picture fitted to the view again, unzoomed. */
	public void reset() {
		if (attacher != null) {
			attacher.update();
		}
	}

	/** Releases the zoom handling; the view is not used after this. */
	public void onDestory() {
		if (attacher != null) {
			attacher.cleanup();
		}
	}
}
