package app.ui.adapters;

public class DialAdapter extends android.widget.BaseAdapter {
}
