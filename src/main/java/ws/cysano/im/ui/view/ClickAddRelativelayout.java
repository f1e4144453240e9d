package ws.cysano.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RelativeLayout;

import ws.cysano.sentry.R;

/**
 * Layout that passes a tap anywhere inside it to the attached button, switching the button between
 * its pressed and normal images.
 */
public class ClickAddRelativelayout extends RelativeLayout {
    public Button button;

    public ClickAddRelativelayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public ClickAddRelativelayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ClickAddRelativelayout(Context context){
        super(context);
    }

    /**
     * Consumes every event, so children never get touches. ACTION_UP restores the normal image and
     * clicks the button; ACTION_CANCEL restores the normal image without a click; any other action
     * shows the pressed image. With no button set, touches are still swallowed.
     */
    public boolean onTouchEvent(MotionEvent event){
        if(MotionEvent.ACTION_UP == event.getAction()){
            if(null != button){
                button.setBackgroundResource(R.drawable.compose_normal);
                button.performClick();
            }
        } else if(MotionEvent.ACTION_CANCEL == event.getAction()){
            if(null != button){
                button.setBackgroundResource(R.drawable.compose_normal);
            }
        } else {
            if(null != button){
                button.setBackgroundResource(R.drawable.compose_press_on);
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
