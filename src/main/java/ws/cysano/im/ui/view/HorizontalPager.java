package ws.cysano.im.ui.view;

public class HorizontalPager extends android.view.ViewGroup {
}
