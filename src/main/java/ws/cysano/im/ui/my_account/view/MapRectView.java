/*
 * Draws a red square outline centred in the view, with a filled red rounded label on its top edge
 * that shows the localized fence string in white. The square's half side is `distance` pixels, and
 * onDraw reads that field on every pass. setDistance only stores a new value, so the new size
 * appears on the next draw. setZoom stores zoomLevel, and nothing in this class reads it.
 */
package ws.cysano.im.ui.my_account.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ws.cysano.sentry.R;

@SuppressLint("NewApi")
public class MapRectView extends View {
	public float zoomLevel = 15.0f;
	public static boolean enabled;
	/**
	 * Half the side of the square in pixels, so the default of 75 gives a 150-pixel square.
	 */
	public int distance = 75;
    public final int innerPadding = 15;
    public final int outerPadding = 5;

	public MapRectView(Context context) {
		super(context);
	}

	public MapRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapRectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapRectView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle);
	}

	@Override public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(android.graphics.Color.TRANSPARENT);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(4);
		int H = getHeight();
		// W is half the width, so it is the horizontal centre. For example, with a width of 400
		// and a distance of 75, the square spans x from 125 to 275.
		int W = getWidth() / 2;
		int oH = H / 2;
		int distance = this.distance;
		canvas.drawRect(W - distance, oH - distance, W + distance, oH + distance, paint);
		Paint p = new Paint();
		p.setColor(Color.RED);
		RectF rectF = new RectF();
 		rectF.left = W - 60;
 		rectF.right = W + 60;
 		// The label is 120 wide and 60 tall, centred on the square's top edge at oH - distance.
 		// Half of it sits above the square and half inside it.
 		rectF.top = oH - 30 - distance;
 		rectF.bottom = oH + 30 - distance;
		canvas.drawRoundRect(rectF, 10, 10, p);

		Paint textPaint = new Paint();
        textPaint.setTextSize(35);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(3);
        // With centre alignment, x = W centres the text horizontally. The baseline 10 pixels below
        // the top edge places the 35-pixel text roughly in the middle of the 60-pixel label.
        canvas.drawText(getResources().getString(R.string.Key_5511_fence), W, oH + 10 - distance, textPaint);
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * set map zoom level
	 */
	public void setZoom(float zoom) {
		this.zoomLevel = zoom;
	}
}
