package ws.cysano.im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An image-only control (back, previous, next) that also shows its word: the content
 * description, drawn in the middle over the image. It shows and hides with the control, as the
 * code switches it.
 */
public class WordImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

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
