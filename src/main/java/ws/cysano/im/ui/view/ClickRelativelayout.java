package ws.cysano.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RelativeLayout;

import ws.cysano.sentry.R;

/**
 * Layout that passes a tap anywhere inside it to the attached back button, switching it between
 * its pressed and normal images.
 */
public class ClickRelativelayout extends RelativeLayout {
    public Button button;

    public ClickRelativelayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public ClickRelativelayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ClickRelativelayout(Context context){
        super(context);
    }

    /**
     * Consumes every event, so children never get touches. ACTION_UP restores the normal icon and
     * clicks the button; ACTION_CANCEL restores the normal icon without clicking; any other action
     * shows the pressed icon. With no button set, touches are still swallowed.
     */
    public boolean onTouchEvent(MotionEvent event){
        if(MotionEvent.ACTION_UP == event.getAction()){
            if(null != button){
                button.setBackgroundResource(R.drawable.back_icon);
                button.performClick();
            }
        } else if(MotionEvent.ACTION_CANCEL == event.getAction()){
            if(null != button){
                button.setBackgroundResource(R.drawable.back_icon);
            }
        } else {
            if(null != button){
                button.setBackgroundResource(R.drawable.back_icon_pressed);
            }
        }
        return true;
    }

    public Button getBtn(){
        return button;
    }

    public void setBtn(Button button){
        this.button = button;
    }
}
