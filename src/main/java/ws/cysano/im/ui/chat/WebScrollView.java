/*
 * ScrollView that passes every touch to a GestureDetector it is given, and hides the soft keyboard
 * for a chat input field each time it checks whether to intercept a touch. setGestureDetector must
 * be called before the first touch, because dispatchTouchEvent uses the detector without a null
 * check. setActivity and setMessageTextView supply what the keyboard call needs.
 */
package ws.cysano.im.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import app.util.SoftKeyboardUtil;

import ws.cysano.im.ui.chat.view.ChatEditText;

public class WebScrollView extends ScrollView {
    public GestureDetector gestureDetector;
    public ChatEditText messageTextView;
    public Activity activity;

    public WebScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WebScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before the scroll view and its children handle it.
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        // Returns true whatever super did, so this view keeps receiving the rest of every gesture.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector already sees this event in dispatchTouchEvent.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs on each intercept check, so touching anywhere in the scroll area hides the keyboard
        // before scrolling is decided.
        SoftKeyboardUtil.disableSoftKeyboard(activity, messageTextView);

        return super.onInterceptTouchEvent(ev);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setMessageTextView(ChatEditText messageTextView) {
        this.messageTextView = messageTextView;
    }
}
