/*
 * Draws a nine-dot unlock pattern over a set of dot ImageViews and checks it, either as a new
 * pattern that must be drawn twice or against a stored pattern. Touch events add each dot the
 * finger passes over, once, to selectedIndexes in visiting order, and onDraw joins their centers
 * with a trailing segment to the last touch point. On finger up or cancel, checkInput turns the
 * selection into a digit string, reports the outcome to the InputOverListen callback, and then
 * either clears the dots or enters a wrong state. In the wrong state touches are ignored, and each
 * redraw posts a delayed message to the handler, which reaches back through the static accessors.
 */
package ws.cysano.im.ui.graphical_psw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import app.ui.graphicalpsw.GrapicalTouchViewHandler;
import app.util.StringUtil;

import ws.cysano.sentry.R;

public class GrapicalTouchView extends View {
    public Paint paint;
    /**
     * Starts false, so touches are consumed but ignored until setTouchEnable(true) is called.
     */
    public boolean touchEnabled;
    /**
     * Null until the first touch, then one rectangle per dot, index-aligned with dotViews.
     */
    public Rect[] dotRects;
    /**
     * Filled by addDotView; a dot's position in this list is its digit, 0 to 8, in the pattern
     * string.
     */
    public ArrayList<ImageView> dotViews = new ArrayList<>();

    public Point lastTouchPoint = new Point();
    /**
     * Dot numbers in visiting order; the contains check in onTouchEvent keeps each dot here at
     * most once.
     */
    public ArrayList<Integer> selectedIndexes = new ArrayList<>();

    public boolean usedForCreateDotLock = false;
    /**
     * True runs the create flow in checkInput (draw, then confirm); false checks against the
     * hosting activity's stored pattern.
     */
    public InputOverListen inputOverListener = null;

    /**
     * In create mode, holds the first accepted drawing until the confirmation; reset to null after
     * any rejected drawing so the flow starts over.
     */
    public String password;
    public Context context;

    /**
     * Static, so the remaining wrong attempts are shared by every instance in the process and are
     * not reset when a new view is created.
     */
    public static int chancesLeft = 5;

    public final int initialState = 1;
    /**
     * While true, onTouchEvent ignores input and onDraw keeps posting the handler message.
     */
    public boolean showingWrong = false;
    public Handler handler = new GrapicalTouchViewHandler(this);

    public interface InputOverListen {
        public void onInputWrong(int chancesLeft, int errMsgResId);

        public void onInputRight(int stepCount, int nextTipResId, String input);
    }

    public void setInputOverListener(InputOverListen listener) {
        this.inputOverListener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUsedForCreateDotLock(boolean b) {
        this.usedForCreateDotLock = b;
    }

    public void setTouchEnable(boolean enable) {
        this.touchEnabled = enable;
    }

    public GrapicalTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public GrapicalTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public GrapicalTouchView(Context context) {
        super(context);
        initPaint();
    }

    /**
     * Stroke-only paint for the connecting lines; a finger down restores this color after
     * showWrongState turned it red.
     */
    public final void initPaint() {
        paint = new Paint(Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(15f);
        int color = 0xFF2B84DA;
        paint.setColor(color);
        paint.setAntiAlias(true);
    }

    public void addDotView(ImageView view) {
        dotViews.add(view);
    }

    /**
     * Must run after layout, because a view's edges read as zero before it is laid out;
     * onTouchEvent therefore calls it lazily. Needs at least nine dot views.
     */
    public final void computeDotRects() {
        for (int i = 0; i < 9; i++) {
            ImageView iv = dotViews.get(i);
            dotRects[i] = new Rect(iv.getLeft(), iv.getTop(), iv.getRight(),
                    iv.getBottom());
        }
    }

    /**
     * Bounds are exclusive, so a point exactly on a dot's edge misses it; returns the first
     * matching dot, or -1.
     */
    public final int findDotAt(int x, int y) {
        for (int i = 0; i < 9; i++) {
            if (x > dotRects[i].left && x < dotRects[i].right
                    && y > dotRects[i].top && y < dotRects[i].bottom) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int size = selectedIndexes.size();
        if (size > 0) {
            // Each center is stored twice, four floats per dot, plus two floats for the touch
            // point at the end.
            float[] points = new float[size * 4 + 2];
            for (int i = 0; i < size; i++) {
                int dotIndex = selectedIndexes.get(i);
                Rect rect = dotRects[dotIndex];
                points[i * 4] = rect.centerX();
                points[i * 4 + 1] = rect.centerY();
                points[i * 4 + 2] = rect.centerX();
                points[i * 4 + 3] = rect.centerY();
            }
            points[points.length - 2] = lastTouchPoint.x;
            points[points.length - 1] = lastTouchPoint.y;
            // Skipping the first two floats yields one segment per dot: with dots 0 and 1 the
            // array holds 10 floats, and indices 2 to 9 draw center0 to center1, then center1 to
            // the touch point.
            canvas.drawLines(points, 2, points.length - 2, paint);
        }

        if (showingWrong) {
            // Runs on every redraw while the wrong state lasts, posting message 1 after 200 ms.
            handler.sendEmptyMessageDelayed(initialState, 200);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when ignoring input, so this view still consumes the gesture.
        if (!touchEnabled) {
            return true;
        }

        if (showingWrong) {
            return true;
        }

        if (dotRects == null) {
            dotRects = new Rect[9];
            computeDotRects();
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        lastTouchPoint.set(x, y);

        // Hit-testing runs for every action, including down and up, so a plain tap on one dot
        // selects it.
        int dotIndex = findDotAt(x, y);
        if (dotIndex != -1 && !selectedIndexes.contains(dotIndex)) {
            ImageView iv = dotViews.get(dotIndex);
            iv.setBackgroundResource(R.drawable.key_bt_on);
            selectedIndexes.add(dotIndex);
        }

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN:
            // A new gesture starts in the normal color, since showWrongState may have left the
            // paint red.
            int color = 0xFF2B84DA;
            paint.setColor(color);
            break;

        case MotionEvent.ACTION_CANCEL:
            if (selectedIndexes.isEmpty()) {
                break;
            }
            // Don't break here and do the same as ACTION_UP
        case MotionEvent.ACTION_UP:
            if (selectedIndexes.isEmpty()) {
                break;
            }
            checkInput();
            break;

        case MotionEvent.ACTION_MOVE:
            break;
        }

        // Also makes the changes from checkInput visible, because resetDots and showWrongState do
        // not invalidate.
        invalidate();
        return true;
    }

    public final void checkInput() {
        // Create or change dot lock pattern
        boolean wrong = false;
        if (usedForCreateDotLock) {
            // Fewer than four dots is rejected, and the create flow restarts from the first
            // drawing.
            if (selectedIndexes.size() < 4) {
                inputOverListener
                        .onInputWrong(1, R.string.shape_psw_draw_tip2);
                wrong = true;
                password = null;
            } else {
                String input = buildPattern();

                // First input for "Create DotLock"
                if (StringUtil.isEmpty(password)) {
                    // First valid drawing: reports step 1 with the confirm tip and a null pattern,
                    // then stores it.
                    inputOverListener.onInputRight(1,
                            R.string.shape_psw_input_dot_lock_2, null);
                    password = input;

                    // Pattern repeated, OK to change
                } else if (input.equals(password)) {
                    inputOverListener.onInputRight(0, 0, input);

                    // Pattern not repeated correctly.
                } else {
                    wrong = true;
                    inputOverListener
                            .onInputWrong(1, R.string.shape_psw_draw_tip);
                    password = null;
                }
            }
        } else {
            // The stored pattern comes from the hosting DrawDotLockActivity, so context must be
            // that activity. With a null context nothing is reported and the dots are reset.
            String input = buildPattern();
            if (context != null) {
                String superPsw = ((DrawDotLockActivity) context)
                        .getSuperPassword();
                // An empty stored pattern counts as a mismatch. Each mismatch uses one chance:
                // starting from 5, the first wrong drawing reports 4 with the count tip, and the
                // fifth reports 0 with the final tip.
                if (StringUtil.isEmpty(superPsw) || !superPsw.equals(input)) {
                    wrong = true;
                    chancesLeft--;
                    if (chancesLeft != 0) {
                        inputOverListener.onInputWrong(chancesLeft,
                                R.string.shape_psw_input_count_tip);
                    } else {
                        // No wrong chance left.
                        inputOverListener.onInputWrong(0,
                                R.string.shape_psw_input_count_tip2);
                    }
                } else {
                    inputOverListener.onInputRight(0, 0, null);
                }
            }
        }

        // A wrong result keeps the selection so it is redrawn in red; a right one clears it.
        if (wrong) {
            showingWrong = true;
            showWrongState();
        } else {
            resetDots();
        }
    }

    /**
     * Joins the one-digit dot numbers in visiting order; dots 0, 4, 8, 5 give "0485".
     */
    public final String buildPattern() {
        StringBuilder sb = new StringBuilder();
        for (int a : selectedIndexes) {
            sb.append(a);
        }
        return sb.toString();
    }

    /**
     * Leaves selectedIndexes intact so onDraw paints the same path in red over the marked dots.
     */
    public final void showWrongState() {
        paint.setColor(Color.RED);
        int size = selectedIndexes.size();
        for (int i = 0; i < size; i++) {
            ImageView iv = dotViews.get(selectedIndexes.get(i));
            iv.setBackgroundResource(R.drawable.key_bt_wrong);
        }
    }

    // Accessors used by the handler that restores the normal state
    public static Paint getPaint(GrapicalTouchView view) {
        return view.paint;
    }

    public static void clearSelection(GrapicalTouchView view) {
        view.resetDots();
    }

    public static boolean setInputWrong(GrapicalTouchView view, boolean wrong) {
        view.showingWrong = wrong;
        return wrong;
    }

    /**
     * Restores every dot, not only the selected ones, and empties the selection so the next onDraw
     * draws no path.
     */
    public final void resetDots() {
        int size = dotViews.size();
        for (int i = 0; i < size; i++) {
            ImageView iv = dotViews.get(i);
            iv.setBackgroundResource(R.drawable.key_bt);
        }
        selectedIndexes.clear();
    }
}
