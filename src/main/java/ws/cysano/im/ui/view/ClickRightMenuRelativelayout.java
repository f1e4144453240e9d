package ws.cysano.im.ui.view;

public class ClickRightMenuRelativelayout extends android.widget.RelativeLayout {
}
