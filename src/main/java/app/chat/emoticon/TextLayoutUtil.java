package app.chat.emoticon;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.chat.secretary.SecretaryListViewActivity;

/**
 * Text measures of the chat bubbles: the chat screens are laid out for a 720 px wide screen and
 * scaled to the real width.
 */
public final class TextLayoutUtil {

	private static final float DESIGN_WIDTH = 720f;

	private TextLayoutUtil() {
	}

	/** A size given for the 720 px design, scaled to a screen screenWidth px wide. */
	public static float scaleSize(float designSize, int screenWidth) {
		return designSize * screenWidth / DESIGN_WIDTH;
	}

	public static float scaleFromScreenWidth(float designSize, int screenWidth) {
		return scaleSize(designSize, screenWidth);
	}

	/** The number of lines text takes when wrapped at width px, in paint's typeface at textSize px. */
	public static int countLines(String text, float textSize, Paint paint, int width) {
		if (text == null || text.length() == 0) {
			return 1;
		}
		TextPaint textPaint = new TextPaint(paint);
		textPaint.setTextSize(textSize);
		StaticLayout layout = new StaticLayout(text, textPaint, Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL,
				1.0f, 0.0f, false);
		return layout.getLineCount();
	}

	public static int countWrappedLines(String text, float textSize, Paint paint, int width) {
		return countLines(text, textSize, paint, width);
	}

	/** The images beside the chat input box take the input bar's background, so the bar reads as one. */
	public static void setInputBackground(ChatListViewActivity activity) {
		Drawable background = activity.inputLayout == null ? null : activity.inputLayout.getBackground();
		if (background == null || background.getConstantState() == null) {
			return;
		}
		if (activity.clipLeftImage != null) {
			activity.clipLeftImage.setImageDrawable(background.getConstantState().newDrawable());
		}
		if (activity.clipRightImage != null) {
			activity.clipRightImage.setImageDrawable(background.getConstantState().newDrawable());
		}
	}

	/** The secretary screen's switch text at the chat's text size, scaled to the screen. */
	public static void applyTextLayout(SecretaryListViewActivity activity) {
		if (activity.mRightTopTextView != null && activity.width > 0) {
			activity.mRightTopTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(33f, activity.width));
		}
	}
}
