package ws.cysano.im.ui.view;

public class NumberGridView extends android.widget.GridView {
}
