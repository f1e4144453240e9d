package ws.cysano.im.ui.view;

public class MainGridView extends android.widget.GridView {
}
