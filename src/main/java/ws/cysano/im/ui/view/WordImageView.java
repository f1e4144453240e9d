package ws.cysano.im.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An image-only control (back, previous, next) that also shows its word: the content
 * description, drawn in the middle over the image. It shows and hides with the control, as the
 * code switches it. Where the code swaps the image (or background), the word follows it: the
 * layout's {@code words} array pairs each image with its word (image, word, image, word, ...).
 */
public class WordImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TypedArray words;

	public WordImageView(Context context) {
		this(context, null);
	}

	public WordImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WordImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(0xFF212121);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		TypedArray a = context.obtainStyledAttributes(attrs, ws.cysano.sentry.R.styleable.WordImageView);
		int id = a.getResourceId(ws.cysano.sentry.R.styleable.WordImageView_words, 0);
		a.recycle();
		words = id == 0 ? null : getResources().obtainTypedArray(id);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		wordFor(resId);
	}

	/** A picture of its own (a portrait) is none of the paired images: it shows no word. */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (words != null) {
			setContentDescription(null);
		}
	}

	@Override
	public void setBackgroundResource(int resId) {
		super.setBackgroundResource(resId);
		wordFor(resId);
	}

	private void wordFor(int resId) {
		for (int i = 0; words != null && i + 1 < words.length(); i += 2) {
			if (words.getResourceId(i, 0) == resId) {
				setContentDescription(words.getText(i + 1));
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (word != null) {
			float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(word.toString(), getWidth() / 2f, y, paint);
		}
	}
}
