package ws.cysano.im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image control that shows its word too: its content description, written under the picture.
 * For a control the code handles as an ImageView (it sets the picture, shows and hides it) that
 * still needs a word on the screen; the word goes wherever the image goes.
 */
public class WordImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageView(Context context) {
		this(context, null);
	}

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		// The band under the picture that holds the word.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
				getPaddingBottom() + (int) Math.ceil(paint.getFontSpacing()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		CharSequence word = getContentDescription();
		if (word != null) {
			int wide = (int) Math.ceil(paint.measureText(word.toString())) + getPaddingLeft() + getPaddingRight();
			if (wide > getMeasuredWidth()) {
				setMeasuredDimension(resolveSize(wide, widthMeasureSpec), getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (word != null) {
			canvas.drawText(word.toString(), getWidth() / 2f, getHeight() - getPaddingBottom() - paint.ascent(), paint);
		}
	}
}
