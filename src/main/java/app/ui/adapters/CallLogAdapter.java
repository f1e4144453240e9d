package app.ui.adapters;

public class CallLogAdapter extends android.widget.BaseAdapter {
}
