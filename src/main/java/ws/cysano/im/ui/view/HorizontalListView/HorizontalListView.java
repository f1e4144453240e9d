package ws.cysano.im.ui.view.HorizontalListView;

public class HorizontalListView extends android.widget.AdapterView<android.widget.ListAdapter> {
}
