/*
 * Image view that dims itself as touch feedback: alpha drops to pressedAlpha on press and returns
 * to 1 on release or cancel. setEnabled switches between full alpha and disabledAlpha and copies
 * the enabled flag into touchEnabled, which gates the press feedback. Each touch is still passed
 * to the base class, so click handling is unchanged.
 */
package ws.cysano.im.ui.match;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AlphaImageView extends AppCompatImageView {

    public float pressedAlpha;
    public float disabledAlpha;
    public boolean alphaEnabled;

    /**
     * Set before initAttributes in every constructor, then kept equal to the last value given to
     * setEnabled.
     */
    public boolean touchEnabled;

    public AlphaImageView(Context context) {
        super(context);
        touchEnabled = true;
        initAttributes(context, null, 0);
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchEnabled = true;
        initAttributes(context, attrs, 0);
    }

    public AlphaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchEnabled = true;
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * The attribute arguments are not read; every instance gets pressed 0.4, disabled 0.2 and
     * alpha switching on.
     */
    public final void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        pressedAlpha = 0.4f;
        disabledAlpha = 0.2f;
        alphaEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(!touchEnabled){
            return super.onTouchEvent(event);
        }

        // handle changing alpha on touch
        switch (event.getActionMasked()) {

        case MotionEvent.ACTION_DOWN:
                setAlpha(pressedAlpha);
                break;
            // A drag keeps the pressed alpha until up or cancel restores 1.
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1f);
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // when disabled, change the alpha
        touchEnabled = enabled;

        // alphaEnabled gates only this enabled or disabled dimming; the press feedback in
        // onTouchEvent ignores it.
        if (alphaEnabled) {
            if (touchEnabled) {
                setAlpha(1f);
            } else {
                setAlpha(disabledAlpha);
            }
        }
    }

}
