/*
 * Extends EditText with a clear icon on the right that is shown only while the field holds text
 * and that wipes the text when tapped. The overridden setCompoundDrawables remembers the last
 * non-null right drawable, and updateClearIcon hides or restores it according to the text length.
 * onTouchEvent clears the text when the finger lifts inside the icon's zone. Each constructor runs
 * initView, which sets the initial icon state and attaches CustomEditTextWatcher.
 */
package ws.cysano.im.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import app.ui.profile.CustomEditTextWatcher;

/*
 * 自定义输入框控件 功能：可以监听Android输入框的输入变化，同时在输入框的右端测添加一个删除输入框所有字符的按钮
 */
public class CustomEditText extends EditText {
    public final String logTag = "MyEditText";
    /**
     * Kept while the icon is hidden, so updateClearIcon can put it back once text reappears.
     */
    public Drawable clearDrawable;
    public Rect clearBounds;
    public CustomEditText(Context context) {
        super(context);
        initView();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public final void initView() {
        updateClearIcon();

        this.addTextChangedListener(new CustomEditTextWatcher(this));
    }

    /**
     * Static hook that forwards to updateClearIcon for code holding a reference to the view.
     */
    public static void refreshClearIcon(CustomEditText editText) {
        editText.updateClearIcon();
    }

    public final void updateClearIcon() {
        if (this.getText().toString().length() == 0) {
            setCompoundDrawables(null, null, null, null);
        } else {
            setCompoundDrawables(null, null, clearDrawable, null);
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        clearDrawable = null;
        clearBounds = null;
    }

    @SuppressLint("WrongCall")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    // clears the text when the touch ends over the clear icon area
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift is tested, and only once some right drawable has been recorded.
        if (clearDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            clearBounds = clearDrawable.getBounds();

            // Hit zone is everything past getWidth() minus three icon widths. For a 40 px icon,
            // that is the last 120 px before the view's right edge.
            if ((int) event.getX() > getWidth() - clearBounds.width() * 3) {
                this.setText("");
                // Turning the event into a cancel makes the superclass treat it as an aborted
                // gesture rather than a tap.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // A null right drawable, as passed when the text is empty, leaves the stored icon in
        // place.
        if (right != null) {
            clearDrawable = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }
}
