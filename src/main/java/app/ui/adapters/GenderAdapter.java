package app.ui.adapters;

public class GenderAdapter extends android.widget.BaseAdapter {
}
