package ws.cysano.im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The crop frame laid over the picture being cropped: a square as wide as the view, centred
 * vertically, with the rest of the view darkened (CropPictureActivity cuts the same square).
 */
public class ClipView extends View {
	public final Paint shadePaint = new Paint();
	public final Paint borderPaint = new Paint();

	public ClipView(Context context) {
		super(context);
		init();
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		shadePaint.setColor(Color.argb(0xAA, 0, 0, 0));
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		float top = (height - width) / 2f;
		float bottom = top + width;
		canvas.drawRect(0, 0, width, top, shadePaint);
		canvas.drawRect(0, bottom, width, height, shadePaint);
		canvas.drawRect(1, top, width - 1, bottom, borderPaint);
	}
}
